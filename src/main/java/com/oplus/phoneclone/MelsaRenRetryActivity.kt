package com.oplus.phoneclone

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.log.Logger
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.melsaren.MelsaRenMainActivity
import com.realme.backuprestore.R

/**
 * The old phone's page after the connection broke off before the data was chosen (a wrong pairing
 * code or a timeout): it shows why, and its button starts over from the QR scan.
 * Extras: "main_title" and "button_text" replace the default texts.
 */
class MelsaRenRetryActivity : BaseStatusBarActivity() {

    companion object {
        private const val TAG = "MelsaRenRetryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_clone_retry)
        val mainTitle = intent.getStringExtra("main_title")
        val buttonText = intent.getStringExtra("button_text")
        Logger.i(TAG, "onCreate, mainTitle:$mainTitle")
        mainTitle?.let { findViewById<TextView>(R.id.retry_main_title)?.text = it }
        findViewById<Button>(R.id.retry_button)?.apply {
            buttonText?.let { text = it }
            setOnClickListener { retry() }
        }
    }

    override fun getShowAppBarLayout(): Boolean = false

    /**
     * Back to the main screen, which opens the QR scan again for the old phone.
     */
    private fun retry() {
        Logger.i(TAG, "retry")
        startActivity(
            Intent(this, MelsaRenMainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("direct_intent_create_capture", true)
        )
        finish()
    }
}
