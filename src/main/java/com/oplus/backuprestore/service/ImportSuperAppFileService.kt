/*
 * Runs DelayUnTarManager's import as a scheduled job. Starting the job registers this service as
 * the listener and starts the import. The listener callback then ends the job and asks for a
 * reschedule when the import failed.
 */
package com.oplus.backuprestore.service

import android.app.job.JobParameters
import android.app.job.JobService
import app.log.Logger
import untar.DelayUnTarManager
import untar.ImportTaskListener

class ImportSuperAppFileService : JobService(), ImportTaskListener {

    companion object {
        private const val TAG = "ImportWeChatFileService"
    }

    /**
     * Kept from onStartJob so that onImportFinished can hand it to jobFinished.
     */
    private var jobParams: JobParameters? = null

    override fun onImportFinished(success: Boolean) {
        Logger.i(TAG, "onImportFinished $success")
        jobFinished(jobParams, !success)
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.i(TAG, "onStartJob")
        jobParams = params
        DelayUnTarManager.getInstance().setImportTaskListener(this)
        return DelayUnTarManager.getInstance().startImportTask()
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Logger.i(TAG, "onStopJob")
        DelayUnTarManager.getInstance().cancelAll()
        // Returning true after cancelling asks the scheduler to retry the job later.
        return true
    }
}
