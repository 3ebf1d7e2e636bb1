/*
 * Callback contract for transfer events: progress, start, pause, resume, result, completion,
 * cancel, error and finish, plus a speed-limit query.
 */
package transfer;

import android.os.Bundle;

public interface TransferCallback {
	void onProgress(int progress, int status);

	void onStart(Bundle extras);

	void onPause(Bundle extras);

	void onResume(Bundle extras);

	void onResult(int resultCode, boolean success);

	boolean isStopSpeedLimit();

	void onComplete(Bundle extras);

	void onCancel(Bundle extras);

	void onError(Bundle extras);

	void onFinish(Bundle extras);
}
