package backupload

import app.backup.util2.BackupFileScanner
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Runs one scan of the backup folders on the scanner's own thread and resumes with its results.
 * Cancelling the caller stops the scan.
 */
suspend fun scanBackupFiles2(scanner: BackupFileScanner): List<BackupFileScanner.ScanResult> =
    suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { scanner.stopScan() }
        scanner.startScan { results ->
            if (continuation.isActive) {
                continuation.resume(results)
            }
        }
    }
