/*
 * Subclass hooks that getBackupConfig calls: config preparation first, then directory.
 */
package plugin.process;

public interface BackupPluginHost {

    String getBackupDir();

    void prepareConfig();
}
