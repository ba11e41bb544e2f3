/*
 * Gathers a report when a file event arrives for a name containing "trace". Only the first such
 * event is handled, and the report goes into the object returned by c.a(). It starts background
 * threads for a logcat capture and for a.a. It then polls ActivityManager for about ten seconds
 * for a NOT_RESPONDING entry of this process and parses that entry's messages with regular
 * expressions. Last, it reads the trace file up to its first end marker. The process checks need
 * the constructor that takes a Context and are skipped when the context is null.
 */
package com.networkbench.agent.impl.a;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnrFileObserver extends FileObserver {

  private static com.networkbench.agent.impl.e.c log = com.networkbench.agent.impl.e.d.a();

  private AtomicInteger handling = new AtomicInteger(0);
  private c anrInfo;
  private Context context;

  public AnrFileObserver(String path, int mask) {
    super(path, mask);
  }

  public AnrFileObserver(final Context context, final String path, final int mask) {
    this(path, mask);
    this.context = context;
  }

  @Override
  public void onEvent(final int event, final String path) {
    // The full path is always built under /data/anr, whatever path was given to the constructor.
    if (path != null) {
      final String location = "/data/anr/" + path;
      if (!location.contains("trace")) {
        log.e("not find trace.txt");
        return;
      }
      // The check and the set share one lock, so two events arriving together cannot both proceed.
      // This class never sets handling back to 0, so later events are ignored.
      synchronized (this) {
        if (handling.get() != 0) {
          return;
        }
        handling.set(1);
      }
      log.a("FileObserver has find anr!");
      anrInfo = c.a();
      if (anrInfo != null)
        try {
          // collectLogcat and uploadReport only start threads, so the blocking steps below overlap
          // them. An exception in any step skips the rest of this block.
          collectLogcat();
          uploadReport();
          collectProcessErrorState(context);
          readTraceFile(location);

          if (anrInfo.a == 0) {
            anrInfo.a(System.currentTimeMillis());
          }
        } catch (Exception e) {
          log.d(e.getMessage());
        }

      d.a().a(null, null, 0L);
    }
  }

  private void uploadReport() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        a.a("", false, context);
      }
    }).start();
  }

  private void collectLogcat() {
    Thread t = new Thread(new Runnable() {
      public void run() {
        Process process = null;
        BufferedReader reader = null;
        try {
          process = Runtime.getRuntime().exec("logcat");
          reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
          // The buffer's capacity at the start is the limit, because a StringBuffer would
          // otherwise keep growing.
          StringBuffer output = anrInfo.c();
          int cap = output.capacity();
          String line;
          // logcat run without -d keeps streaming, so the loop usually ends at the cap or on an
          // error, after which finally destroys the process.
          while ((line = reader.readLine()) != null) {

            if (output.length() >= cap) {
              log.a("anr log cap is full!");
              return;
            }

            // Each line is stamped with the time it was read, which can differ from the log
            // entry's own time.
            output.append(currentTime())
                    .append(line)
                    .append("\n");
          }
        } catch (Throwable e) {
          log.e("getlog e = " + e);
        } finally {
          if (process != null) {
            process.destroy();
          }
          if (reader != null) {
            try {
              reader.close();
            } catch (IOException e) {
              log.d("close logcat reader e = " + e);
            }
          }
        }
      }
    });

    t.start();
  }

  private String currentTime() {
    // A new formatter is made per call because SimpleDateFormat is not thread-safe and this runs
    // on the logcat thread.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
  }

  private void collectProcessErrorState(Context context) {
    if (context == null)
      return;
    try {
      final ActivityManager.ProcessErrorStateInfo info = getProcessErrorState(context, 10 * 1000);
      if (info == null) {
        log.d("can not find processErrorState");
        return;
      }

      // Entries of other processes are dropped, since getProcessErrorState returns the first
      // NOT_RESPONDING entry of any process.
      if (info.pid == android.os.Process.myPid()) {
        String localString = info.shortMsg;
        String traceReason = info.longMsg;
        String processName = info.processName;
        anrInfo.a(traceReason);
        anrInfo.f(localString);
        // extractAnrDetails searches longMsg for the component, the reason and the CPU lines.
        extractAnrDetails(traceReason, anrInfo);
      } else {
        return;
      }
    } catch (Exception e) {
      log.d(e.getMessage());
    }
  }

  public void readTraceFile(final String location) {
    File file = new File(location);
    StringBuilder tracesBuilder = new StringBuilder();
    String line;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      // Matches a whole line such as "----- end 1234 -----", so only the first block of the trace
      // file is kept.
      final Pattern end = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
      while ((line = reader.readLine()) != null) {
        if (matchesLine(end, line)) {
          break;
        }
        tracesBuilder.append(line);
        tracesBuilder.append('\n');
      }
      reader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // On an IOException, the text read so far, possibly empty, is still stored.
    anrInfo.b(tracesBuilder.toString());
  }

  protected ActivityManager.ProcessErrorStateInfo getProcessErrorState(final Context context, final long timeout) {

    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    // A timeout of 10 000 gives 20 steps. Polls run at steps 0 to 20, so there are up to 21 polls
    // and 21 sleeps of 500 ms, about 10.5 s, before null.
    long stepsCount = timeout / 500;

    for (int step = 0; true; ++step) {
      List<ActivityManager.ProcessErrorStateInfo> processesInErrorState = activityManager.getProcessesInErrorState();
      if (processesInErrorState != null) {
        for (final ActivityManager.ProcessErrorStateInfo processErrorStateInfo : processesInErrorState) {
          if (processErrorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
            return processErrorStateInfo;
          }
        }
      }

      try {
        Thread.sleep(500);
      } catch (Exception e) {
        log.d("geteErrorStateInfo e = " + e);
      }
      if (step >= stepsCount) {
        return null;
      }

    }
  }

  private static boolean matchesLine(final Pattern end, final String line) throws IOException {
    if (line == null || end == null) {
      return false;
    }

    final Matcher match = end.matcher(line);
    // matches requires the whole line to fit the pattern, not just a part of it.
    if (match.matches()) {
      return true;
    }

    return false;
  }


  private void extractAnrDetails(String traceData, c anrInfo) {
    String REASON_REGEX = "[Rr]eason: (.*)\n";
    // The package name goes into the pattern unescaped, so its dots match any character. With
    // package com.example.app, the text "com.example.app/.MainActivity)\n" yields group 2
    // ".MainActivity".
    String PERCEVIBLE_REGEX = "(" + context.getPackageName() + "/([A-Za-z0-9_.$]*)\\){0,1}[\n\\s:]{1,3})";

    try {
      Pattern p = Pattern.compile(PERCEVIBLE_REGEX);
      Matcher mac = p.matcher(traceData);
      if (mac.find()) {
        anrInfo.d(mac.group(2));
      }
      p = Pattern.compile(REASON_REGEX);
      mac = p.matcher(traceData);
      // Takes the rest of a "Reason:" line, so "Reason: Input dispatching timed out\n" gives
      // "Input dispatching timed out".
      if (mac.find()) {
        anrInfo.e(mac.group(1));
      }

      // The first pattern reads the percentage on the line after a CPU usage line containing
      // "ago". The second reads it after one containing "later".
      anrInfo.a(parseCpuUsage("(CPU usage.*ago.*\n\\s*([0-9.]{0,5})%)", traceData));
      anrInfo.b(parseCpuUsage("(CPU usage.*later.*\n\\s*([0-9.]{0,5})%)", traceData));

    } catch (Exception e) {
      log.d("patternFilter anr object or anr reason failed!");
    }

  }

  private int parseCpuUsage(String regex, String data) {
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(data);
    int cpuUsage = 0;

    // The group allows up to five digits or dots, possibly none. "12.5%" gives 12 after
    // truncation. An empty group fails to parse and leaves 0, as does no match.
    if (m.find()) {
      try {
        cpuUsage = (int) Double.parseDouble(m.group(2));
      } catch (Exception e) {
        log.d("parse cpu before error");
      }
    }
    return cpuUsage;
  }

}
