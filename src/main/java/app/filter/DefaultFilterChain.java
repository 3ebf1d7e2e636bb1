/*
 * Runs backup and restore events through an ordered, doubly linked list of filters held between
 * two fixed sentinel nodes, and tracks when groups of related plugins have all finished. Each
 * public on-method starts a pass at the head node by calling that node's filter with the node's
 * own dispatcher. A filter passes the event on only by calling that dispatcher, which hands it to
 * the next node, and the pass stops once a node has no successor. Exceptions from most filter
 * calls start a separate exception pass from the head, while a few event kinds only log them.
 * Plugin registration and finish calls share three maps that hold back a parent's finish until the
 * parent and every registered child have ended; these maps are cleared after the app backup end
 * pass.
 */
package app.filter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.Logger;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.foundation.BackupRestoreApplication;
import com.oplus.melsaren.msg.CommandMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Structural changes lock on this instance, while plugin registration and finish lock on the
 * runtime class object. The two kinds of call therefore do not exclude one another, and finish
 * tracking is serialized across all chains of the same class.
 */
public class DefaultFilterChain implements FilterChain {
    /**
     * Maps each added filter's name to its node, with an initial capacity of 4. The head and tail
     * sentinels are never put here, so lookups, hasFilter and remove cannot reach them by name.
     */
    public final ConcurrentHashMap<String, FilterNodeApi> filters;
    /**
     * Sentinels that stay at the two ends of the list. Every pass starts at head, and the next
     * link of tail is null, which ends the pass one step after tail's filter runs.
     */
    public final FilterNode head, tail;

    /**
     * Maps a plugin unique ID to whether its finish has been seen. Registration stores false and
     * onPluginFinish stores true, so a stored value is never null.
     */
    public ConcurrentHashMap<String, Boolean> endedPlugins = new ConcurrentHashMap();
    /**
     * Maps a parent ID to the IDs of its registered children, in registration order. The lists are
     * plain ArrayLists that onPluginRegister and onPluginFinish touch only while holding the class
     * lock.
     */
    public ConcurrentHashMap<String, ArrayList<String>> childPlugins = new ConcurrentHashMap();
    /**
     * Maps a parent ID to a parent finish that arrived before its family was complete. The entry
     * is kept so that the finish of the last child can forward it.
     */
    public ConcurrentHashMap<String, PendingPluginEnd> waitingPlugins = new ConcurrentHashMap();

    public DefaultFilterChain() {
        filters = new ConcurrentHashMap(4);
        head = new FilterNode(null, null, new BaseFilter(), "mHead");
        // The tail is built already linked back to the head. The head's forward link is set on the
        // next line because the tail does not exist yet when the head is constructed.
        tail = new FilterNode(head, null, new BaseFilter(), "mTail");
        FilterNode.setNext(head, tail);
    }

    // Links a new node directly after the given one.
    public final void insertFilterNode(FilterNode head, String filterName, Filter filter) {
        // The new node takes the given node's old successor as its next. The given node must
        // therefore not be the tail, because the tail's null next would make the following setPrev
        // call fail.
        FilterNode node = new FilterNode(head,
                FilterNode.getNext(head), filter, filterName);
        // The successor's back link is updated before the given node's forward link, so that both
        // links point at the new node when the method returns. Nothing here locks; the adding
        // methods call it while holding the chain's monitor.
        FilterNode.setPrev(FilterNode.getNext(head), node);
        FilterNode.setNext(head, node);
        // The name becomes the lookup key. checkFilterName is what keeps this put from silently
        // replacing another node's entry.
        filters.put(filterName, node);
    }

    /**
     * Marks the plugin as not yet ended and, for a child that is not skipped, appends it to its
     * parent's child list. Registering a plugin again resets its flag to false even if it had
     * already finished. A child registered twice is listed twice, which isPluginReady treats like
     * one entry since both read the same flag.
     */
    public final void registerPlugin(PluginInfo pluginInfo) {
        String targetId = pluginInfo.getUniqueID();
        endedPlugins.put(targetId, false);
        // A parent is never added to a child list; a parent ID only ever appears as a key.
        if (!pluginInfo.isParent() && !shouldSkipPlugin(pluginInfo)) {
            String key = pluginInfo.getParentID();
            ArrayList childs = childPlugins.get(key);
            // The list is created on first use. Because onPluginRegister holds the class lock,
            // this check-then-put does not race with another registration made through that
            // method.
            if (childs == null) {
                childs = new ArrayList<>();
                childPlugins.put(key, childs);
            }
            childs.add(targetId);
        }
    }

    // A plugin family is ready once its parent and all registered children have ended.
    public final boolean isPluginReady(PluginInfo pluginInfo) {
        boolean isReady = false;
        // A parent and any of its children resolve to the same parent ID, so the answer covers the
        // whole family. Example: parent P has children C1 and C2, and P and C1 have ended but C2
        // has not; the result is false. Once C2 ends, the result is true for any of the three.
        String uniqueID = !pluginInfo.isParent() ? pluginInfo.getParentID() : pluginInfo.getUniqueID();
        Boolean isParentEnded = endedPlugins.get(uniqueID);
        // If the parent was never registered or has not ended, the result is false whatever state
        // the children are in.
        if (isParentEnded != null && isParentEnded) {
            isReady = true;
            ArrayList childs = childPlugins.get(uniqueID);
            // A parent with no registered children is ready as soon as it has ended.
            if (childs != null) {
                Iterator it = childs.iterator();
                while (it.hasNext()) {
                    Boolean isChildEnded = endedPlugins.get(it.next());
                    // A child ID with no stored flag counts as not ended and makes the family not
                    // ready.
                    if (!(isChildEnded != null && isChildEnded)) {
                        isReady = false;
                        break;
                    }
                }
            }
        }
        return isReady;
    }

    @Override
    public void onAppBackupEnd(Bundle bundle, Context context) {
        // The plugin maps are emptied only after every filter in the end pass has returned. The
        // next backup then starts with no recorded plugins, parents or waiting finishes.
        callNextAppBackupEnd(head, bundle, context);
        clearPluginStates();
    }

    /**
     * Runs one node's filter for this event. The filter receives the node's dispatcher and
     * continues the pass through it, so a filter that does not call the dispatcher stops the event
     * at that node. A null node means the pass has gone past the tail.
     */
    public final void callNextAppBackupEnd(FilterNode head, Bundle bundle, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().appBackupEnd(head.getDispatcher(), bundle, context);
        } catch (Exception e) {
            onExceptionCaught(null, bundle, context, e);
        }
    }

    @Override
    public void onAppRestoreStart(Bundle bundle, Context context) {
        callNextAppRestoreStart(head, bundle, context);
    }

    public final void callNextAppRestoreStart(FilterNode head, Bundle arg, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().appRestoreStart(head.getDispatcher(), arg, context);
        } catch (Exception e) {
            Logger.w("DefaultFilterChainImpl", "callNextAppRestoreStart error :" + e.getMessage());
        }
    }

    @Override
    public void onExceptionCaught(PluginInfo pluginInfo, Bundle bundle, Context context, Throwable t) {
        callNextExceptionCaught(head, pluginInfo, bundle, context, t);
    }

    @Override
    public void onCommand(PluginInfo pluginInfo, CommandMessage command, Context context) throws Exception {
        callNextCommand(head, pluginInfo, command, context);
    }

    /**
     * Exceptions here start an exception pass with neither plugin nor bundle; the command object
     * itself is not handed on.
     */
    public final void callNextCommand(FilterNode head, PluginInfo pluginInfo, CommandMessage arg, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().command(head.getDispatcher(), pluginInfo, arg, context);
        } catch (Exception e) {
            onExceptionCaught(null, null, context, e);
        }
    }

    @Override
    public void onMessage(CommandMessage message, Context context) throws Exception {
        callNextMessage(head, message, context);
    }

    @Override
    public void onPluginStart(PluginInfo pluginInfo, Context context) throws Exception {
        // A plain plugin start carries no bundle, so filters receive null as the bundle argument.
        callNextPluginStart(head, pluginInfo, null, context);
    }

    public final void callNextPluginStart(FilterNode head, PluginInfo pluginId, Bundle arg, Context context) {
        if (head == null) {
            return;
        }
        try {
            // onPluginStart and onPrepareBeforePlugin both reach the pluginStart method of the
            // filter through this call.
            head.getFilter().pluginStart(head.getDispatcher(), pluginId, arg, context);
        } catch (Exception e) {
            onExceptionCaught(null, null, context, e);
        }
    }

    @Override
    public void onPluginRegister(PluginInfo pluginInfo, Bundle model) {
        // Locks the class object, the same monitor onPluginFinish uses. A registration therefore
        // cannot interleave with the readiness check of a finish.
        synchronized (getClass()) {
            registerPlugin(pluginInfo);
        }
    }

    @Override
    public void onPluginBackupStart(PluginInfo pluginInfo, Bundle data, Context context) {
        callNextPluginBackupStart(head, pluginInfo, data, context);
    }

    @Override
    public void onCustomCommand(int method, Map<String, Object> extra, Context context) throws Exception {
        callNextCustomCommand(head, method, extra, context);
    }

    /**
     * Passes the method code and the extra map through unchanged. An exception starts an exception
     * pass with no plugin or bundle.
     */
    public final void callNextCustomCommand(FilterNode head, int method, Map<String, Object> extra, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().customCommand(head.getDispatcher(), method, extra, context);
        } catch (Exception e) {
            onExceptionCaught(null, null, context, e);
        }
    }

    /**
     * Per-plugin events such as this one hand the failing call's plugin and bundle to the
     * exception pass, so handlers can tell which plugin failed.
     */
    public final void callNextPluginBackupStart(FilterNode head, PluginInfo pluginInfo, Bundle data, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginBackupStart(head.getDispatcher(), pluginInfo, data, context);
        } catch (Exception e) {
            onExceptionCaught(pluginInfo, data, context, e);
        }
    }

    @Override
    public void onPluginBackupEnd(PluginInfo pluginInfo, Bundle data, Context context) {
        callNextPluginBackupEnd(head, pluginInfo, data, context);
    }

    public final void callNextPluginBackupEnd(FilterNode head, PluginInfo pluginInfo, Bundle data, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginBackupEnd(head.getDispatcher(), pluginInfo, data, context);
        } catch (Exception e) {
            onExceptionCaught(pluginInfo, data, context, e);
        }
    }

    @Override
    public void onPluginRestoreStart(PluginInfo pluginInfo, Bundle data, Context context) {
        // A restore start is delivered to the filters' pluginRestore method, not to a method named
        // for the start.
        callNextPluginRestore(head, pluginInfo, data, context);
    }

    @Override
    public void onPluginBackup(PluginInfo pluginInfo, Bundle data, Context context) {
        callNextPluginBackup(head, pluginInfo, data, context);
    }

    public final void callNextPluginBackup(FilterNode head, PluginInfo pluginInfo, Bundle data, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginBackup(head.getDispatcher(), pluginInfo, data, context);
        } catch (Exception e) {
            onExceptionCaught(pluginInfo, data, context, e);
        }
    }

    /**
     * Serves both onPluginRestoreStart and the dispatcher's pluginRestore call.
     */
    public final void callNextPluginRestore(FilterNode head, PluginInfo pluginInfo, Bundle data, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginRestore(head.getDispatcher(), pluginInfo, data, context);
        } catch (Exception e) {
            onExceptionCaught(pluginInfo, data, context, e);
        }
    }

    public final void callNextMessage(FilterNode head, CommandMessage arg, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().messageReceived(head.getDispatcher(), arg, context);
        } catch (Exception e) {
            onExceptionCaught(null, null, context, e);
        }
    }

    @Override
    public void onFileInfo(AbstractSender sender, Context context) throws Exception {
        callNextFileInfo(head, sender, context);
    }

    public final void callNextFileInfo(FilterNode head, AbstractSender arg, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().fileInfo(head.getDispatcher(), arg, context);
        } catch (Exception e) {
            onExceptionCaught(null, null, context, e);
        }
    }

    @Override
    public void onPluginRestoreEnd(PluginInfo pluginInfo, Bundle data, Context context) {
        callNextPluginRestoreEnd(head, pluginInfo, data, context);
    }

    /**
     * Reached from onPluginRestoreEnd and from each dispatcher's pluginRestoreEnd. It is unrelated
     * to the finish grouping done in onPluginFinish.
     */
    public final void callNextPluginRestoreEnd(FilterNode head, PluginInfo pluginInfo, Bundle data, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginRestoreEnd(head.getDispatcher(), pluginInfo, data, context);
        } catch (Exception e) {
            onExceptionCaught(pluginInfo, data, context, e);
        }
    }

    // A child's end is held back until its whole plugin family has ended; then the parent's end is forwarded.
    @Override
    public void onPluginFinish(PluginInfo pluginInfo, Bundle data, Context context) {
        synchronized (getClass()) {
            String uniqueID = pluginInfo.getUniqueID();
            // The flag is set before the readiness check so that this plugin's own end counts
            // toward its family.
            endedPlugins.put(uniqueID, true);
            if (isPluginReady(pluginInfo)) {
                // A parent that ends after all of its children forwards its own info and bundle.
                // In that case nothing was stored in waitingPlugins for it.
                if (pluginInfo.isParent()) {
                    callNextPluginFinish(head, pluginInfo, data, context);
                } else if (shouldSkipPlugin(pluginInfo)) {
                    callNextPluginFinish(head, pluginInfo, data, context);
                } else {
                    // Otherwise this child completed the family, so the parent's stored finish is
                    // forwarded instead of the child's. Example: P ends first and is stored; C1
                    // ends while the family is still incomplete, so nothing is forwarded; C2 ends,
                    // the family is complete, and P's stored info goes on.
                    PendingPluginEnd pending = waitingPlugins.get(pluginInfo.getParentID());
                    if (pending != null) {
                        String errorMessage = null;
                        // A null child bundle is logged and contributes no error message.
                        if (data == null) {
                            Logger.e("DefaultFilterChainImpl", "firePluginEnd bundle == null pluginId = " + uniqueID);
                        } else {
                            errorMessage = data.getString("error_message", null);
                        }
                        // Only the error message of the child that completes the family is copied.
                        // It is written into the bundle stored with the parent's finish, and an
                        // empty bundle is created first when the parent finished without one.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            if (pending.bundle == null) {
                                pending.bundle = new Bundle();
                            }
                            pending.bundle.putString("error_message", errorMessage);
                        }
                        callNextPluginFinish(head, pending.info, pending.bundle, context);
                    } else {
                        // The parent ID has no stored finish here. The child's own finish is not
                        // forwarded in this case.
                        Logger.e("DefaultFilterChainImpl", "error, firePluginEnd can't find parent Plugin!!");
                    }
                }
            } else if (pluginInfo.isParent()) {
                // A parent that ends before its children is held until the last child ends. A
                // second finish for the same parent replaces the stored one.
                waitingPlugins.put(pluginInfo.getUniqueID(), new PendingPluginEnd(pluginInfo, data));
            } else if (shouldSkipPlugin(pluginInfo)) {
                callNextPluginFinish(head, pluginInfo, data, context);
            }
        }
    }

    @Override
    public void sendPluginFile(PluginInfo pluginInfo, Bundle data) {
        // Starts the send pass at the head, where an exception is only logged. Later nodes are
        // reached through callNextPluginSend, where an exception starts the exception pass.
        if (head == null) {
            return;
        }
        try {
            head.getFilter().sendPluginFile(head.getDispatcher(), pluginInfo, data);
        } catch (Exception e) {
            Logger.w("DefaultFilterChainImpl", "sendPluginFile error :" + e.getMessage());
        }
    }

    @Override
    public void onPluginUpdate(PluginInfo pluginInfo, Bundle data, Context context) {
        callNextPluginUpdate(head, pluginInfo, data, context);
    }

    /**
     * Reached from onPluginUpdate and the dispatcher's pluginUpdate. An exception starts an
     * exception pass carrying this plugin and bundle.
     */
    public final void callNextPluginUpdate(FilterNode head, PluginInfo pluginInfo, Bundle data, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginUpdate(head.getDispatcher(), pluginInfo, data, context);
        } catch (Exception e) {
            onExceptionCaught(pluginInfo, data, context, e);
        }
    }

    @Override
    public void onPluginNotify(PluginInfo pluginInfo, Bundle data, Context context) {
        callNextPluginNotify(head, pluginInfo, data, context);
    }

    /**
     * Reached from onPluginNotify and the dispatcher's pluginNotify, with the same exception
     * handling as the other per-plugin events.
     */
    public final void callNextPluginNotify(FilterNode head, PluginInfo pluginInfo, Bundle data, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginNotify(head.getDispatcher(), pluginInfo, data, context);
        } catch (Exception e) {
            onExceptionCaught(pluginInfo, data, context, e);
        }
    }

    @Override
    public void onPluginMap(HashMap<String, Filter.PendingFiles> pendingFile, Context context) throws Exception {
        callNextPluginMap(head, pendingFile, context);
    }

    /**
     * The pending-files map is passed by reference to each filter in turn, so changes a filter
     * makes to it are seen by the filters after it.
     */
    public final void callNextPluginMap(FilterNode head, HashMap<String, Filter.PendingFiles> pendingFile, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginMap(head.getDispatcher(), pendingFile, context);
        } catch (Exception e) {
            onExceptionCaught(null, null, context, e);
        }
    }

    @Override
    public void onAppBackupStart(Bundle bundle, Context context) {
        callNextAppBackupStart(head, bundle, context);
    }

    /**
     * As at app restore start, failures here are only logged and start no exception pass.
     */
    public final void callNextAppBackupStart(FilterNode head, Bundle arg, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().appBackupStart(head.getDispatcher(), arg, context);
        } catch (Exception e) {
            Logger.w("DefaultFilterChainImpl", "callNextAppBackupStart error :" + e.getMessage());
        }
    }

    /**
     * Continues a send pass from a dispatcher. This event carries no context, so the exception
     * pass is given the application context.
     */
    public final void callNextPluginSend(FilterNode head, PluginInfo pluginInfo, Bundle data) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().sendPluginFile(head.getDispatcher(), pluginInfo, data);
        } catch (Exception e) {
            onExceptionCaught(null, null, BackupRestoreApplication.getAppContext(), e);
        }
    }

    @Override
    public void onProgress(int currCount, int totalCount, Context context) {
        callNextProgress(head, currCount, totalCount, context);
    }

    /**
     * Passes the current and total counts on unchanged; nothing here checks their range or their
     * relation to each other.
     */
    public final void callNextProgress(FilterNode head, int currCount, int totalCount, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().progress(head.getDispatcher(), currCount, totalCount, context);
        } catch (Exception e) {
            onExceptionCaught(null, null, context, e);
        }
    }

    @Override
    public void onPrepareBeforePlugin(PluginInfo pluginInfo, Bundle bundle, Context context) {
        // Goes to the filters' pluginStart method with the supplied bundle, unlike onPluginStart,
        // which passes null.
        callNextPluginStart(head, pluginInfo, bundle, context);
    }

    @Override
    public void onPluginPrepared(PluginInfo pluginInfo, Bundle bundle, Context context) {
        callNextPluginPrepare(head, pluginInfo, bundle, context);
    }

    /**
     * Serves onPluginPrepared and the dispatcher's pluginPrepare. The prepare event is distinct
     * from the pluginStart event that onPrepareBeforePlugin sends.
     */
    public final void callNextPluginPrepare(FilterNode head, PluginInfo pluginId, Bundle arg, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginPrepare(head.getDispatcher(), pluginId, arg, context);
        } catch (Exception e) {
            onExceptionCaught(pluginId, arg, context, e);
        }
    }

    @Override
    public void reportUnfinishedPlugins() {
        // Reports every registered plugin whose finish has not arrived. After onAppBackupEnd has
        // cleared the maps, nothing is reported.
        if (endedPlugins != null) {
            ArrayList<String> notReadyList = new ArrayList();
            Iterator it = endedPlugins.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Boolean> entrt = (Map.Entry) it.next();
                // getValue is unboxed directly; the only values ever stored are true and false,
                // from registration and finish.
                if (!entrt.getValue()) {
                    notReadyList.add(entrt.getKey());
                }
            }
            if (!notReadyList.isEmpty()) {
                Logger.report("DefaultFilterChainImpl", "not end plugin:" + notReadyList);
            }
        }
        // The relationship and waiting lists are built only when debug logging is enabled. They
        // list parent IDs only, not child IDs or bundles.
        if (Logger.isLoggable()) {
            if (childPlugins != null) {
                ArrayList<String> relationshipList = new ArrayList();
                Iterator it = childPlugins.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ArrayList<String>> entry = (Map.Entry) it.next();
                    relationshipList.add(entry.getKey());
                }
                if (!relationshipList.isEmpty()) {
                    Logger.d("DefaultFilterChainImpl", "relationshipList:" + relationshipList);
                }
            }
            if (waitingPlugins != null) {
                ArrayList<String> waitlist = new ArrayList();
                Iterator it = waitingPlugins.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, PendingPluginEnd> waitEntry = (Map.Entry) it.next();
                    waitlist.add(waitEntry.getKey());
                }
                if (!waitlist.isEmpty()) {
                    Logger.d("DefaultFilterChainImpl", "waitPluginList:" + waitlist);
                }
            }
        }
    }

    /**
     * Delivers an exception to one node's filter, which passes it on through its dispatcher like
     * any other event.
     */
    public final void callNextExceptionCaught(FilterNode head, PluginInfo pluginInfo, Bundle bundle,
                                              Context context, Throwable t) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().exceptionCaught(head.getDispatcher(), pluginInfo, bundle, context, t);
        } catch (Exception e) {
            Logger.w("DefaultFilterChainImpl", "callNextExceptionCaught error :" + e.getMessage());
        }
    }

    /**
     * Reached from onPluginFinish, with the grouped parent or skipped plugin, and from each
     * dispatcher's pluginFinish.
     */
    public final void callNextPluginFinish(FilterNode head, PluginInfo pluginInfo, Bundle data, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().pluginFinish(head.getDispatcher(), pluginInfo, data, context);
        } catch (Exception e) {
            onExceptionCaught(pluginInfo, data, context, e);
        }
    }

    @Override
    public void onAllCancel(Context context) {
        callNextAllCancel(head, context);
    }

    public final void callNextAllCancel(FilterNode head, Context context) {
        if (head == null) {
            return;
        }
        try {
            head.getFilter().allCancel(head.getDispatcher(), context);
        } catch (Exception e) {
            // Cancel failures are only logged and start no exception pass.
            Logger.w("DefaultFilterChainImpl", "callNextAllCancel error :" + e.getMessage());
        }
    }

    @Override
    public synchronized boolean hasFilter(String name) {
        return getFilterEntry(name) != null;
    }

    /**
     * Returns the node stored under the name, or null when there is none. The sentinels are never
     * found.
     */
    public final FilterChain.FilterNodeApi getFilterEntry(String name) {
        FilterNodeApi node = filters.get(name);
        return node == null ? null : node;
    }

    /**
     * Like getFilterEntry, but typed as the concrete node and logging the name when it is not
     * found.
     */
    public final FilterNode findFilter(String name) {
        FilterNode filter = (FilterNode) filters.get(name);
        if (filter == null) {
            Logger.log("DefaultFilterChainImpl", "checkOldName IFilter not found:" + name);
            return null;
        }
        return filter;
    }

    @Override
    public synchronized FilterChain addFilterFirst(String name, Filter filter) {
        checkFilterName(name);
        insertFilterNode(head, name, filter);
        return this;
    }

    @Override
    public synchronized FilterChain addFilterLast(String name, Filter filter) {
        checkFilterName(name);
        // Inserts after the tail's predecessor, so the new filter runs just before the tail.
        // Example: head, A, tail becomes head, A, B, tail after adding B; on an empty chain the
        // predecessor is head.
        FilterNode prev = FilterNode.getPrev(tail);
        insertFilterNode(prev, name, filter);
        return this;
    }

    public final void checkFilterName(String name) {
        // A duplicate name throws IllegalArgumentException before any link changes. Sentinel names
        // are not in the map and so do not count as taken.
        if (filters.containsKey(name)) {
            throw new IllegalArgumentException("Other mFilter is using the same mName '" + name + "'");
        }
        Logger.d("DefaultFilterChainImpl", "checkAddable allow add filter, name: " + name);
    }

    @Override
    public synchronized Filter remove(String name) {
        FilterNode node = findFilter(name);
        if (node != null) {
            unlinkFilter(node);
            return node.getFilter();
        }
        return null;
    }

    /**
     * Joins the node's neighbours to each other and drops its name from the map. The node's own
     * prev and next links are left as they were. Any node found through the map lies between head
     * and tail, so both neighbours exist.
     */
    public final void unlinkFilter(FilterNode node) {
        FilterNode head = FilterNode.getPrev(node);
        FilterNode tail = FilterNode.getNext(node);
        FilterNode.setNext(head, tail);
        FilterNode.setPrev(tail, head);
        filters.remove(FilterNode.getName(node));
        Logger.d("DefaultFilterChainImpl", "deregister filter, name: " + FilterNode.getName(node));
    }

    @Override
    public void clearFilters() {
        FilterNode.setPrev(head, null);
        FilterNode.setNext(head, tail);
        FilterNode.setPrev(tail, head);
        FilterNode.setNext(tail, null);
        FilterNode.assignFilter(tail, new BaseFilter());
        filters.clear();
    }

    @Override
    public void setTailFilter(Filter filter) {
        if (tail != null) {
            tail.setFilter(filter);
        }
    }

    /**
     * These static bridges let a node's dispatcher continue the pass at a given node through the
     * chain's own callNext methods. The same null check and exception handling therefore apply at
     * every step.
     */
    public static void dispatchCallNextPluginBackup(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginBackup(node, pluginInfo, data, context);
    }

    public static void dispatchCallNextAppBackupEnd(DefaultFilterChain chain, FilterNode node, Bundle data, Context context) {
        chain.callNextAppBackupEnd(node, data, context);
    }

    public static void dispatchCallNextPluginNotify(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginNotify(node, pluginInfo, data, context);
    }

    public static void dispatchCallNextExceptionCaught(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle bundle,
                                                       Context context, Throwable t) {
        chain.callNextExceptionCaught(node, pluginInfo, bundle, context, t);
    }

    public static void dispatchCallNextCustomCommand(DefaultFilterChain chain, FilterNode node, int method, Map extra, Context context) {
        chain.callNextCustomCommand(node, method, extra, context);
    }

    public static void dispatchCallNextProgress(DefaultFilterChain chain, FilterNode node, int currCount, int totalCount, Context context) {
        chain.callNextProgress(node, currCount, totalCount, context);
    }

    public static void dispatchCallNextFileInfo(DefaultFilterChain chain, FilterNode node, AbstractSender arg, Context context) {
        chain.callNextFileInfo(node, arg, context);
    }

    public static void dispatchCallNextPluginStart(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginStart(node, pluginInfo, data, context);
    }

    public static void dispatchCallNextCommand(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, CommandMessage arg, Context context) {
        chain.callNextCommand(node, pluginInfo, arg, context);
    }

    public static void dispatchCallNextAllCancel(DefaultFilterChain chain, FilterNode node, Context context) {
        chain.callNextAllCancel(node, context);
    }

    public static void dispatchCallNextAppBackupStart(DefaultFilterChain chain, FilterNode node, Bundle data, Context context) {
        chain.callNextAppBackupStart(node, data, context);
    }

    public static void dispatchCallNextAppRestoreStart(DefaultFilterChain chain, FilterNode node, Bundle data, Context context) {
        chain.callNextAppRestoreStart(node, data, context);
    }

    public static void dispatchCallNextMessage(DefaultFilterChain chain, FilterNode node, CommandMessage arg, Context context) {
        chain.callNextMessage(node, arg, context);
    }

    public static void dispatchCallNextPluginMap(DefaultFilterChain chain, FilterNode node, HashMap pendingFile, Context context) {
        chain.callNextPluginMap(node, pendingFile, context);
    }

    public static void dispatchCallNextPluginSend(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data) {
        chain.callNextPluginSend(node, pluginInfo, data);
    }

    public static void dispatchCallNextPluginUpdate(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginUpdate(node, pluginInfo, data, context);
    }

    public static void dispatchCallNextPluginBackupStart(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginBackupStart(node, pluginInfo, data, context);
    }

    public static void dispatchCallNextPluginRestore(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginRestore(node, pluginInfo, data, context);
    }

    public static void dispatchCallNextPluginRestoreEnd(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginRestoreEnd(node, pluginInfo, data, context);
    }

    public static void dispatchCallNextPluginBackupEnd(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginBackupEnd(node, pluginInfo, data, context);
    }

    public static void dispatchCallNextPluginPrepare(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginPrepare(node, pluginInfo, data, context);
    }

    public static void dispatchCallNextPluginFinish(DefaultFilterChain chain, FilterNode node, PluginInfo pluginInfo, Bundle data, Context context) {
        chain.callNextPluginFinish(node, pluginInfo, data, context);
    }

    /**
     * As an inner class, each node belongs to one chain, and its dispatcher forwards through that
     * chain's methods.
     */
    public class FilterNode implements FilterChain.FilterNodeApi {
        public FilterNode prev;
        public FilterNode next;
        public Filter filter;
        public final String name;
        public final FilterDispatcher dispatcher;

        public FilterNode(FilterNode prev, FilterNode next, Filter filter, String name) {
            // A node always has a filter and a name; either one being null throws before any field
            // is set.
            if (filter == null) {
                throw new IllegalArgumentException("mFilter");
            }
            if (name == null) {
                throw new IllegalArgumentException("mName");
            }
            this.next = next;
            this.prev = prev;
            this.filter = filter;
            this.name = name;
            // Each node gets one dispatcher that always forwards from this node. Handing each
            // filter its own node's dispatcher is what moves the pass forward one step at a time.
            this.dispatcher = new FilterDispatcherImpl();
        }

        /**
         * Rejects null for the same reason as the constructor: callNext methods call getFilter
         * without checking it.
         */
        public void setFilter(Filter filter) {
            if (filter == null) {
                throw new IllegalArgumentException("mFilter");
            }
            this.filter = filter;
        }

        public FilterDispatcher getDispatcher() {
            return dispatcher;
        }

        public Filter getFilter() {
            return filter;
        }

        // Every call is handed on to the node that follows this one.
        private final class FilterDispatcherImpl implements FilterDispatcher {
            @Override
            public void sendPluginFile(FilterDispatcher dispatcher, PluginInfo pluginInfo, Bundle data) throws Exception {
                // The next node is read when the dispatcher is called, not when the node was
                // built. Filters inserted or removed after this node are therefore seen by passes
                // that reach this point later.
                DefaultFilterChain.dispatchCallNextPluginSend(DefaultFilterChain.this, getNext(FilterNode.this), pluginInfo, data);
            }

            @Override
            public void pluginPrepare(PluginInfo pluginInfo, Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginPrepare(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, data, context);
            }

            @Override
            public void exceptionCaught(PluginInfo pluginInfo, Bundle bundle, Context context, Throwable t) throws Exception {
                DefaultFilterChain.dispatchCallNextExceptionCaught(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, bundle, context, t);
            }

            @Override
            public void messageReceived(CommandMessage arg, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextMessage(DefaultFilterChain.this, getNext(FilterNode.this), arg, context);
            }

            @Override
            public void pluginBackupEnd(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginBackupEnd(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, bundle, context);
            }

            @Override
            public void pluginRestore(PluginInfo pluginInfo, Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginRestore(DefaultFilterChain.this, getNext(FilterNode.this), pluginInfo,
                        data, context);
            }

            @Override
            public void appBackupStart(Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextAppBackupStart(DefaultFilterChain.this, getNext(FilterNode.this), data, context);
            }

            @Override
            public void pluginMap(HashMap<String, Filter.PendingFiles> pendingFile, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginMap(DefaultFilterChain.this, getNext(FilterNode.this),
                        pendingFile, context);
            }

            @Override
            public void allCancel(Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextAllCancel(DefaultFilterChain.this, getNext(FilterNode.this), context);
            }

            @Override
            public void pluginBackupStart(PluginInfo pluginInfo, Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginBackupStart(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, data, context);
            }

            @Override
            public void pluginBackup(PluginInfo pluginInfo, Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginBackup(DefaultFilterChain.this, getNext(FilterNode.this), pluginInfo, data, context);
            }

            @Override
            public void fileInfo(AbstractSender arg, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextFileInfo(DefaultFilterChain.this, getNext(FilterNode.this), arg, context);
            }

            @Override
            public void command(PluginInfo pluginInfo, CommandMessage arg, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextCommand(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, arg, context);
            }

            @Override
            public void pluginNotify(PluginInfo pluginInfo, Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginNotify(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, data, context);
            }

            @Override
            public void pluginRestoreEnd(PluginInfo pluginInfo, Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginRestoreEnd(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, data, context);
            }

            @Override
            public void appRestoreStart(Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextAppRestoreStart(DefaultFilterChain.this, getNext(FilterNode.this), data, context);
            }

            @Override
            public void pluginFinish(PluginInfo pluginInfo, Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginFinish(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, data, context);
            }

            @Override
            public void progress(int currCount, int totalCount, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextProgress(DefaultFilterChain.this, getNext(FilterNode.this),
                        currCount, totalCount, context);
            }

            @Override
            public void customCommand(int method, Map<String, Object> extra, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextCustomCommand(DefaultFilterChain.this, getNext(FilterNode.this), method, extra, context);
            }

            @Override
            public void appBackupEnd(Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextAppBackupEnd(DefaultFilterChain.this, getNext(FilterNode.this), data, context);
            }

            @Override
            public void pluginStart(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginStart(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, bundle, context);
            }

            @Override
            public void pluginUpdate(PluginInfo pluginInfo, Bundle data, Context context) throws Exception {
                DefaultFilterChain.dispatchCallNextPluginUpdate(DefaultFilterChain.this, getNext(FilterNode.this),
                        pluginInfo, data, context);
            }
        }

        /**
         * Plain field accessors used to relink nodes. setNext and setPrev return the node that was
         * linked in.
         */
        public static FilterNode getNext(FilterNode node) {
            return node.next;
        }
        public static FilterNode setNext(FilterNode src, FilterNode dst) {
            src.next = dst;
            return dst;
        }
        public static FilterNode getPrev(FilterNode node) {
            return node.prev;
        }
        public static FilterNode setPrev(FilterNode src, FilterNode dst) {
            src.prev = dst;
            return dst;
        }
        public static String getName(FilterNode node) {
            return node.name;
        }
        /**
         * Unlike setFilter, this stores the filter without a null check; clearFilters uses it with
         * a new BaseFilter.
         */
        public static Filter assignFilter(FilterNode node, Filter filter) {
            node.filter = filter;
            return filter;
        }
    }

    /**
     * Holds a parent's finish arguments until its family completes. The bundle may be null, and it
     * may later receive a child's error message.
     */
    public static class PendingPluginEnd {
        public PluginInfo info;
        public Bundle bundle;

        public PendingPluginEnd(PluginInfo info, Bundle bundle) {
            this.info = info;
            this.bundle = bundle;
        }
    }

    /**
     * Always returns false here, so every child is grouped under its parent. The skip branches in
     * registerPlugin and onPluginFinish are taken only if a subclass overrides this method.
     */
    public boolean shouldSkipPlugin(PluginInfo pluginInfo) {
        return false;
    }

    /**
     * Empties all three plugin maps; registration must happen again before finishes can be
     * grouped.
     */
    public final void clearPluginStates() {
        if (endedPlugins != null) {
            endedPlugins.clear();
        }
        if (childPlugins != null) {
            childPlugins.clear();
        }
        if (waitingPlugins != null) {
            waitingPlugins.clear();
        }
    }

}
