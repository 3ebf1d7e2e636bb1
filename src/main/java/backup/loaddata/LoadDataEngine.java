/*
 * Contract for a data loader: set a listener, load data, then destroy.
 */
package backup.loaddata;

public interface LoadDataEngine {
    void setListener(LoadDataListener loadDataListener);

    void loadData();

    void destroy();
}
