/*
 * Tests how AnrFileObserver handles a CLOSE_WRITE event. Each observer is an anonymous subclass
 * whose getProcessErrorState reports a NOT_RESPONDING state with a chosen pid and long message. A
 * test then fires onEvent by hand and reads the private fields of the recorded c object by
 * reflection. The first test checks what is parsed out of the long message, and that readTraceFile
 * keeps only the first pid block of a trace file. The second test checks that a file other than
 * traces.txt records nothing, and that a foreign pid leaves component and reason unset.
 */
package com.networkbench.agent.impl.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.FileObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/** The ANR observer: what it records of an ANR of this process when a trace file is written. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnrFileObserverTest {

    /** An observer whose platform reports the given process as not responding. */
    private static AnrFileObserver observer(final int pid, final String longMsg) {
        // The Robolectric application context; the observer keeps it and hands it to
        // getProcessErrorState.
        Context context = RuntimeEnvironment.getApplication();
        // The override replaces the ActivityManager query, so the reported error state is fully
        // under the test's control. The tests call onEvent directly instead of waiting for real
        // file events under the given path.
        return new AnrFileObserver(context, "/data/anr/", FileObserver.CLOSE_WRITE) {
            @Override
            protected ActivityManager.ProcessErrorStateInfo getProcessErrorState(Context c, long timeout) {
                // The pid decides whether the ANR counts as this process's: the second test passes
                // myPid() + 1. The fixed shortMsg "ANR" is what the first test reads back as
                // shortMessage.
                ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
                info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
                info.pid = pid;
                info.shortMsg = "ANR";
                info.longMsg = longMsg;
                return info;
            }
        };
    }

    /**
     * Looks the field up on c when the owner is a c, otherwise on AnrFileObserver. The observer is
     * an anonymous subclass, and getDeclaredField on its own class would not see the inherited
     * fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass() == c.class ? c.class.getDeclaredField(name) : AnrFileObserver.class.getDeclaredField(name);
        // Needed to read fields that are not public.
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Builds a long message laid out like the platform's ANR text: a header naming the activity
     * after "pkg/", a Reason line, then one CPU block before the ANR and one after. The first line
     * of each block gives the percentage: 12.5 before and 40.2 after.
     */
    private static String anr(String pkg) {
        return "ANR in " + pkg + " (" + pkg + "/.MainActivity)\nReason: Input dispatching timed out\n"
                + "CPU usage from 8000ms to 0ms ago:\n  12.5% 4321/" + pkg + ": 10% user\n"
                + "CPU usage from 20ms to 500ms later:\n  40.2% 4321/" + pkg + ": 30% user\n";
    }

    @Test
    public void traceOfThisProcessRecordsComponentReasonCpuAndTheFirstTraceBlock() throws Exception {
        // Both the pid and the package in the message are this process's own, so the ANR counts as
        // local.
        AnrFileObserver observer = observer(android.os.Process.myPid(), anr(RuntimeEnvironment.getApplication().getPackageName()));
        // A CLOSE_WRITE on traces.txt is the event that makes the observer query the error state
        // and build its record.
        observer.onEvent(FileObserver.CLOSE_WRITE, "traces.txt");
        c record = (c) field(observer, "anrInfo");
        // The component is the part after "pkg/" inside the parentheses. The CPU figures are kept
        // as whole percentages: 12.5 becomes 12 and 40.2 becomes 40.
        assertEquals(".MainActivity", field(record, "component"));
        assertEquals("Input dispatching timed out", field(record, "reason"));
        assertEquals(12, field(record, "cpuBefore"));
        assertEquals(40, field(record, "cpuAfter"));
        assertEquals("ANR", field(record, "shortMessage"));

        // Two pid blocks. The first one ends at an end marker line, and a second block for pid 99
        // follows it.
        File traces = File.createTempFile("traces", ".txt");
        FileWriter out = new FileWriter(traces);
        out.write("----- pid 4321 at 2026-12-15 -----\nmain\n----- end 4321 -----\n----- pid 99 -----\nother\n");
        out.close();
        // readTraceFile writes traces into the same record object fetched above, so the earlier
        // reference sees the new value.
        observer.readTraceFile(traces.getPath());
        // The kept text runs up to, but not including, the end marker line; the pid 99 block is
        // dropped.
        assertEquals("----- pid 4321 at 2026-12-15 -----\nmain\n", field(record, "traces"));
    }

    @Test
    public void otherFilesAndOtherProcessesAreNotRecorded() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        AnrFileObserver notTrace = observer(android.os.Process.myPid(), anr(pkg));
        // Only traces.txt triggers recording, so anrInfo stays null for any other name.
        notTrace.onEvent(FileObserver.CLOSE_WRITE, "anr_2026-12-15");
        assertNull(field(notTrace, "anrInfo"));

        // For a different pid a record is still created (field() would throw on null), but the
        // parsed fields stay null.
        AnrFileObserver other = observer(android.os.Process.myPid() + 1, anr(pkg));
        other.onEvent(FileObserver.CLOSE_WRITE, "traces.txt");
        c record = (c) field(other, "anrInfo");
        assertNull(field(record, "component"));
        assertNull(field(record, "reason"));
    }
}
