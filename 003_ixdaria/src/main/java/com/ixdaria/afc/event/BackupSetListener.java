/*
 * Defines the callbacks a backup job listener receives, each taking one ObjectEvent: onEventLogged
 * and the numbered onEvent1 to onEvent67 are abstract, and the named default methods below route
 * each kind of event to one numbered callback. Because the routing lives in default methods, an
 * implementation may handle an event in the numbered method, which catches every name mapped to
 * it, or override the named method, which replaces the forwarding for that name alone. Adding an
 * event kind means a new abstract numbered method, which every implementing class,
 * EventListenerAdapter included, then has to provide.
 */
package com.ixdaria.afc.event;

import java.util.EventListener;

public interface BackupSetListener extends EventListener
{
    /**
     * No named default below forwards here; EventListenerAdapter's version passes the event on to
     * onEvent2 only when BackupSetEvent debugging is on.
     */
    public abstract void onEventLogged(ObjectEvent event);

    /**
     * The numbers carry no meaning of their own; the named defaults below are what tie each one to
     * an event kind, mostly in declaration order.
     */
    public abstract void onEvent1(ObjectEvent event);

    public abstract void onEvent2(ObjectEvent event);

    public abstract void onEvent3(ObjectEvent event);

    public abstract void onEvent4(ObjectEvent event);

    public abstract void onEvent5(ObjectEvent event);

    public abstract void onEvent6(ObjectEvent event);

    public abstract void onEvent7(ObjectEvent event);

    public abstract void onEvent8(ObjectEvent event);

    public abstract void onEvent9(ObjectEvent event);

    public abstract void onEvent10(ObjectEvent event);

    public abstract void onEvent11(ObjectEvent event);

    public abstract void onEvent12(ObjectEvent event);

    public abstract void onEvent13(ObjectEvent event);

    public abstract void onEvent14(ObjectEvent event);

    public abstract void onEvent15(ObjectEvent event);

    public abstract void onEvent16(ObjectEvent event);

    public abstract void onEvent17(ObjectEvent event);

    public abstract void onEvent18(ObjectEvent event);

    public abstract void onEvent19(ObjectEvent event);

    public abstract void onEvent20(ObjectEvent event);

    public abstract void onEvent21(ObjectEvent event);

  public abstract void onEvent22(ObjectEvent event);

    public abstract void onEvent23(ObjectEvent event);

    public abstract void onEvent24(ObjectEvent event);

    public abstract void onEvent25(ObjectEvent event);

    public abstract void onEvent26(ObjectEvent event);

    public abstract void onEvent27(ObjectEvent event);

    public abstract void onEvent28(ObjectEvent event);

    public abstract void onEvent29(ObjectEvent event);

    public abstract void onEvent30(ObjectEvent event);

    public abstract void onEvent31(ObjectEvent event);

    public abstract void onEvent32(ObjectEvent event);

    public abstract void onEvent33(ObjectEvent event);

    public abstract void onEvent34(ObjectEvent event);

    public abstract void onEvent35(ObjectEvent event);

    public abstract void onEvent36(ObjectEvent event);

    public abstract void onEvent37(ObjectEvent event);

    public abstract void onEvent38(ObjectEvent event);

    public abstract void onEvent39(ObjectEvent event);

    public abstract void onEvent40(ObjectEvent event);

    public abstract void onEvent41(ObjectEvent event);

    public abstract void onEvent42(ObjectEvent event);

    public abstract void onEvent43(ObjectEvent event);

    public abstract void onEvent44(ObjectEvent event);

    public abstract void onEvent45(ObjectEvent event);

    public abstract void onEvent46(ObjectEvent event);

    public abstract void onEvent47(ObjectEvent event);

    public abstract void onEvent48(ObjectEvent event);

    public abstract void onEvent49(ObjectEvent event);

    public abstract void onEvent50(ObjectEvent event);

    public abstract void onEvent51(ObjectEvent event);

    public abstract void onEvent52(ObjectEvent event);

    public abstract void onEvent53(ObjectEvent event);

    public abstract void onEvent54(ObjectEvent event);

    public abstract void onEvent55(ObjectEvent event);

    public abstract void onEvent56(ObjectEvent event);

    public abstract void onEvent57(ObjectEvent event);

    public abstract void onEvent58(ObjectEvent event);

    public abstract void onEvent59(ObjectEvent event);

    public abstract void onEvent60(ObjectEvent event);

    public abstract void onEvent61(ObjectEvent event);

    public abstract void onEvent62(ObjectEvent event);

    public abstract void onEvent63(ObjectEvent event);

    public abstract void onEvent64(ObjectEvent event);

    public abstract void onEvent65(ObjectEvent event);

    public abstract void onEvent66(ObjectEvent event);

    public abstract void onEvent67(ObjectEvent esm);

    /*
     * BackupSetEvent calls each callback by its name; each name goes to the numbered callback the
     * listeners handle it in (in order, but both quota events 10, scheduler 11, still running 14),
     * so a listener may implement either.
     */
    default void onLogHideInfo(ObjectEvent event)
    {
        // Each default passes the same event object on unchanged, null included, so the numbered
        // method sees exactly what the caller passed. With EventListenerAdapter's empty bodies, an
        // event that no subclass overrides is dropped without notice.
        onEvent1(event);
    }

    default void onLogInfo(ObjectEvent event)
    {
        // The log levels hidden info, info, warn and error take 1 to 4, and the server info, warn
        // and error levels follow at 5 to 7.
        onEvent2(event);
    }

    default void onLogWarn(ObjectEvent event)
    {
        onEvent3(event);
    }

    default void onLogError(ObjectEvent event)
    {
        onEvent4(event);
    }

    default void onLogServerInfo(ObjectEvent event)
    {
        onEvent5(event);
    }

    default void onLogServerWarn(ObjectEvent event)
    {
        onEvent6(event);
    }

    default void onLogServerError(ObjectEvent event)
    {
        onEvent7(event);
    }

    default void onInterruptedBySystem(ObjectEvent event)
    {
        // System and user interruptions go to separate numbers, 8 and 9, so a handler on either
        // one sees only that cause.
        onEvent8(event);
    }

    default void onInterruptedByUser(ObjectEvent event)
    {
        onEvent9(event);
    }

    default void onInterruptedByRunning(ObjectEvent event)
    {
        onEvent14(event);
    }

    default void onInterruptedByQuota(ObjectEvent event)
    {
        onEvent10(event);
    }

    default void onInterruptedByScheduler(ObjectEvent event)
    {
        onEvent11(event);
    }

    default void onNoMoreRequest(ObjectEvent event)
    {
        onEvent13(event);
    }

    default void onQuotaExceeded(ObjectEvent event)
    {
        // Because onInterruptedByQuota also lands on onEvent10, a listener that overrides only
        // onEvent10 gets both and must tell them apart from the event or its payload; overriding
        // the two named methods keeps them separate.
        onEvent10(event);
    }

    default void onCompleted(ObjectEvent event)
    {
        // From here on each name forwards to the next number in declaration order, from
        // onCompleted at 15 through onUpdateHeaderLocal at 67, one number per name.
        onEvent15(event);
    }

    default void onShowMainWindowStatus(ObjectEvent event)
    {
        // The four show-status names take 16 to 19: main window first, then local current, total
        // and percent.
        onEvent16(event);
    }

    default void onShowLocalCurrentStatus(ObjectEvent event)
    {
        onEvent17(event);
    }

    default void onShowLocalTotalStatus(ObjectEvent event)
    {
        onEvent18(event);
    }

    default void onShowLocalPercentStatus(ObjectEvent event)
    {
        onEvent19(event);
    }

    default void onStartSnapShot(ObjectEvent event)
    {
        // Snapshot start, finish and delete take 20 to 22; the snapshot retry sits apart at 26,
        // after the volume, log completion and file system errors at 23 to 25.
        onEvent20(event);
    }

    default void onFinishSnapShot(ObjectEvent event)
    {
        onEvent21(event);
    }

    default void onDeleteSnapShot(ObjectEvent event)
    {
        onEvent22(event);
    }

    default void onVolError(ObjectEvent event)
    {
        onEvent23(event);
    }

    default void onLogCompleteError(ObjectEvent event)
    {
        onEvent24(event);
    }

    default void onFSError(ObjectEvent event)
    {
        onEvent25(event);
    }

    default void onRetrySnapShot(ObjectEvent event)
    {
        onEvent26(event);
    }

    default void onSetTotalSize(ObjectEvent event)
    {
        // Total size, total upload size and current file name take 27 to 29, and the backup start
        // takes 30.
        onEvent27(event);
    }

    default void onSetTotalUploadSize(ObjectEvent event)
    {
        onEvent28(event);
    }

    default void onSetCurrentFilename(ObjectEvent event)
    {
        onEvent29(event);
    }

    default void onStartBackup(ObjectEvent event)
    {
        onEvent30(event);
    }

    default void onSetTotalNoProcess(ObjectEvent event)
    {
        // Progress counters and their log names run from 31 to 41: file count, file number,
        // completion warning, backup, upload and delta logs, total and delta percent, time left,
        // uploaded info and transfer rate.
        onEvent31(event);
    }

    default void onSetCurrentFileNo(ObjectEvent event)
    {
        onEvent32(event);
    }

    default void onLogCompleteWarn(ObjectEvent event)
    {
        onEvent33(event);
    }

    default void onLogBackup(ObjectEvent event)
    {
        onEvent34(event);
    }

    default void onLogUpload(ObjectEvent event)
    {
        onEvent35(event);
    }

    default void onLogDelta(ObjectEvent event)
    {
        onEvent36(event);
    }

    default void onSetTotalPercent(ObjectEvent event)
    {
        onEvent37(event);
    }

    default void onSetTotalDeltaPercent(ObjectEvent event)
    {
        onEvent38(event);
    }

    default void onSetEstimatedTimeLeftInfo(ObjectEvent event)
    {
        onEvent39(event);
    }

    default void onSetUploadedInfo(ObjectEvent event)
    {
        onEvent40(event);
    }

    default void onSetTransferRate(ObjectEvent event)
    {
        onEvent41(event);
    }

    default void onSetBackupDialog(ObjectEvent event)
    {
        // The backup dialog and the product log take 42 and 43.
        onEvent42(event);
    }

    default void onProductLog(ObjectEvent event)
    {
        onEvent43(event);
    }

    default void onLogStartLocal(ObjectEvent event)
    {
        // The local names run from 44 to 53: start and end, the info, warn and error logs, then
        // new, update, delete, move and permission update.
        onEvent44(event);
    }

    default void onLogEndLocal(ObjectEvent event)
    {
        onEvent45(event);
    }

    default void onLogLocalInfo(ObjectEvent event)
    {
        onEvent46(event);
    }

    default void onLogLocalWarn(ObjectEvent event)
    {
        onEvent47(event);
    }

    default void onLogLocalError(ObjectEvent event)
    {
        onEvent48(event);
    }

    default void onNewLocal(ObjectEvent event)
    {
        onEvent49(event);
    }

    default void onUpdateLocal(ObjectEvent event)
    {
        onEvent50(event);
    }

    default void onDeleteLocal(ObjectEvent event)
    {
        onEvent51(event);
    }

    default void onMoveLocal(ObjectEvent event)
    {
        onEvent52(event);
    }

    default void onUpdatePermissionLocal(ObjectEvent event)
    {
        onEvent53(event);
    }

    default void onDialogMessage(ObjectEvent event)
    {
        // The dialog message, the stop by a deleted user and the interruption by error take 54 to
        // 56.
        onEvent54(event);
    }

    default void onStopByDeleteUser(ObjectEvent event)
    {
        onEvent55(event);
    }

    default void onInterruptedByError(ObjectEvent event)
    {
        onEvent56(event);
    }

    default void onCopyLocal(ObjectEvent event)
    {
        // The local copy names take 57 to 61: the copy itself, its info log, percent, process and
        // copied info.
        onEvent57(event);
    }

    default void onLogLocalCopyInfo(ObjectEvent event)
    {
        onEvent58(event);
    }

    default void onSetTotalLocalCopyPercent(ObjectEvent event)
    {
        onEvent59(event);
    }

    default void onSetLocalProcess(ObjectEvent event)
    {
        onEvent60(event);
    }

    default void onSetLocalCopiedInfo(ObjectEvent event)
    {
        onEvent61(event);
    }

    default void onStopByLockUser(ObjectEvent event)
    {
        // The four stop-by causes, locked user, stopped server, interrupted job and suspended
        // user, each keep their own number, 62 to 65.
        onEvent62(event);
    }

    default void onStopByServerStopped(ObjectEvent event)
    {
        onEvent63(event);
    }

    default void onStopByJobInterrupted(ObjectEvent event)
    {
        onEvent64(event);
    }

    default void onStopByUserSuspended(ObjectEvent event)
    {
        onEvent65(event);
    }

    default void onSkipVMwareIndepDisk(ObjectEvent event)
    {
        onEvent66(event);
    }

    default void onUpdateHeaderLocal(ObjectEvent event)
    {
        // The local header update ends the list at 67, the highest number declared; a further
        // event needs a new numbered callback added above.
        onEvent67(event);
    }
}
