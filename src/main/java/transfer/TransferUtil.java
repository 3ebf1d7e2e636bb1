/*
 * Static helper whose reportProgress ignores all its arguments.
 */
package transfer;

public final class TransferUtil {
	public static void reportProgress(TransferCallback callback, int progress, int status) {
	}
}
