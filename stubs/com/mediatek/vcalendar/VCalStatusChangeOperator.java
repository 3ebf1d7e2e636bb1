// Stand-in for the vendor vCalendar library's progress listener (com.mediatek.vcalendar): the
// callbacks a calendar import reports its start, progress, errors, end and cancel through.
package com.mediatek.vcalendar;

public interface VCalStatusChangeOperator {
    void vCalOperationStarted(int totalCnt);

    void vCalProcessStatusUpdate(int currentCnt, int totalCnt);

    void vCalOperationFinished(int successCnt, int totalCnt, int type);

    void vCalOperationExceptionOccured(int currentCnt, int totalCnt, int type);

    void vCalOperationCanceled(int finishedCnt, int totalCnt);
}
