/*
 * Turns the raw text fields of a crash record into report values: a numeric category, a short name
 * and explanation, epoch-second times and their difference, per-thread stack lists and parsed
 * logcat lines. Every method is static and reads only its arguments, so calls can come in any
 * order. Parsing is based on lines and markers, splitting on "\n", "#" and a dashed separator
 * line. Most methods fall back to "", 0 or an empty list, but getConsoleInfo can still throw on a
 * line with too few fields.
 */
package xcrash;

import android.os.Build;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xcrash.utils.CommonUtil;
import xcrash.utils.LocatBean;
import xcrash.utils.StackBean;

public class TombstoneFormatManager {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private TombstoneFormatManager() {
    }

    //  5: OOM 类问题, 1: java, 2: native 及其他
    public static int crashType(String crashType, String javaStacktrace, String backtraceStr, String locats, long vmSize) {
        // The rules apply in order. OOM markers in the logcat text win for any crash type. Next,
        // java stacks are searched for memory or stack overflow errors, and native crashes are
        // judged by virtual memory size. Anything else, including an empty or unknown crashType,
        // gives 2.
        try {
            if (!TextUtils.isEmpty(locats)) {
                // " oom " needs a space on both sides, so words such as "room" do not match.
                if (locats.contains(" oom ") || locats.contains("open fd too many")) {
                    return 5;
                }
                if (locats.contains("OutOfMemory")) {
                    return 5;
                }
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(crashType)) {
            if ("java".equals(crashType)) {
                StringBuilder stacks = new StringBuilder();
                if (!TextUtils.isEmpty(javaStacktrace)) {
                    stacks.append(javaStacktrace);
                }
                if (!TextUtils.isEmpty(backtraceStr)) {
                    stacks.append(backtraceStr);
                }
                String allStacks = stacks.toString();
                // The markers are searched in the joined java stack and backtrace, so a match in
                // either one makes the crash 5.
                if (allStacks.contains("OutOfMemoryError")
                        || allStacks.contains("OutOfDirectMemoryError")
                        || allStacks.contains("CursorWindowAllocationException")
                        || allStacks.contains("StackOverflowError")) {
                    return 5;
                }
                return 1;
            } else if ("native".equals(crashType)) {
                //  虚拟内存超过阈值时按 OOM 处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The limit is chosen by whether the device lists any 64-bit ABI. Below API 21
                    // this check is skipped and native crashes are always 2.
                    boolean is64bit = Build.SUPPORTED_64_BIT_ABIS.length > 0;
                    // The comparison is strictly greater, so a vmSize equal to the limit still
                    // gives 2.
                    if (is64bit ? vmSize > 4.0802189312E09 : vmSize > 2.9360128E06) {
                        return 5;
                    }
                }
                return 2;
            }
        }
        return 2;
    }

    //异常名
    public static String singularName(String signal, String backtrace, String causedBy, String crashType, String javaStack) {
        // When a signal is given, the name is "signal" plus that signal, whatever the crash type.
        // Otherwise, for java crashes, it is the first line of causedBy (or of javaStack when that
        // line is empty), cut before its first colon. For example,
        // "java.lang.IllegalStateException: bad" gives "java.lang.IllegalStateException". A
        // non-java crash with no signal gives "".
        StringBuilder buildres = new StringBuilder();
        String singularName = "";
        if ("java".equals(crashType)) {
            if (!TextUtils.isEmpty(causedBy)) {
                String[] split = causedBy.split("\n");
                // A causedBy that begins with a newline has an empty first line, which sends the
                // lookup on to javaStack.
                singularName = split[0];
            }
            if (TextUtils.isEmpty(singularName)) {
                if (!TextUtils.isEmpty(javaStack)) {
                    String[] stack = javaStack.split("\n");
                    singularName = stack[0];
                }
            }
        } else {
            if (!TextUtils.isEmpty(backtrace)) {
                String[] split = backtrace.replaceFirst("#", "").split("#");
            }
        }
        if (TextUtils.isEmpty(signal)) {
            buildres.append(singularName.contains(":") ? singularName.substring(0, singularName.indexOf(":")) : singularName);
        } else {
            buildres.append("signal" + signal);
        }
        return buildres.toString();
    }

    //异常介绍
    public static String singularExplain(String signal, String code, String causedBy, String backtrace, String crashType, String javaStack) {
        // The java branch runs only when javaStack is non-empty; a java crash with no java stack
        // drops to the native branch and is explained from backtrace.
        StringBuilder buildres = new StringBuilder();
        String singularName = "";
        //  根据类型  java native
        //  java
        if ("java".equals(crashType) && !TextUtils.isEmpty(javaStack)) {
            String[] split = javaStack.split("\n");
            // A one-line java stack leaves singularName empty, so the explanation is "".
            if (split.length > 1) {
                //  直接是 java.lang.Error: 异常名
                if (javaStack.contains("java.lang.Error")) {
                    // Here the whole multi-line stack is kept with only the first
                    // "java.lang.Error: " removed, while other stacks give just their first
                    // trimmed line.
                    singularName = javaStack.replaceFirst("java.lang.Error: ", "");
                } else {
                    singularName = split[0].trim();
                }
            }
            buildres.append(singularName);
        } else {
            //  native
            if (!TextUtils.isEmpty(backtrace)) {
                // The text before the first "#" is joined with the first frame. For example,
                // "bt:\n #00 pc 01 libc.so\n #01 x" gives "bt:\n 00 pc 01 libc.so\n ". A backtrace
                // with no "#" gives "".
                String[] split = backtrace.split("#");
                String res = "";
                if (split.length > 1) {
                    res = split[0] + split[1];
                }
                if (TextUtils.isEmpty(signal) && TextUtils.isEmpty(code)) {
                    buildres.append(res.trim());
                } else {
                    // The prefix is added when either signal or code is set; the unset one is
                    // written as "null" by string concatenation if it is null.
                    buildres.append("signal" + signal + ",Code " + code + "\n" + res);
                }
            }
        }
        // The final trim also strips the whitespace left after the first frame.
        return buildres.toString().trim();
    }

    //异常时间
    public static String crashTime(String crash_time) {
        // Returns the epoch seconds from dealDateFormat as a decimal string, or "0" when the time
        // cannot be parsed.
        StringBuilder buildres = new StringBuilder();
        buildres.append(dealDateFormat(crash_time));
        return buildres.toString();
    }

    //发生时间
    public static long useTimes(String start_time, String crash_time) {
        // The start time is passed first, so the result is crash minus start, in seconds. If both
        // fail to parse the result is 0. If only one parses, the other counts as 0.
        return dealDateTimes(dealDateFormat(start_time), dealDateFormat(crash_time));
    }

    //设备时区
    public static String getTimeZone(String defaultTime) {
        // Takes the text from after the first "+" up to the last two characters, so a value ending
        // in "+0800" gives "08". Without a "+", indexOf gives -1 and the result is the whole
        // string minus its last two characters.
        return defaultTime.substring(defaultTime.indexOf("+") + 1, defaultTime.length() - 2);
    }


    /**
     * Parses in the device's default time zone. Parsing stops after the seconds field, so trailing
     * fractions or offsets are ignored. A failed parse returns 0 instead of throwing.
     */
    public static long dealDateFormat(String oldDate) {
        Date date1 = null;
        try {
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            date1 = df2.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // getTime is in milliseconds; dividing by 1000 gives the epoch seconds that dealDateTimes
        // expects.
        return date1 != null ? date1.getTime() / 1000 : 0;
    }

    public static long dealDateTimes(long timeStamp, long expirationTime) {
        java.text.SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both epoch-second values are formatted and reparsed with the same pattern and zone,
        // which keeps whole seconds.
        String retime1 = simpleDateFormat.format(new Date(expirationTime * 1000));
        String retime2 = simpleDateFormat.format(new Date(timeStamp * 1000));
        java.text.DateFormat del = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 0l, hour = 0l, min = 0l;
        try {
            java.util.Date date1 = del.parse(retime1);
            java.util.Date date2 = del.parse(retime2);

            // dif is in milliseconds. For example, a start at 10:00:00 and a crash at 10:01:30
            // give 90000, and the method returns 90.
            long dif = date1.getTime() - date2.getTime();

            day = dif / (24 * 60 * 60 * 1000);     //日差
            hour = (dif / (60 * 60 * 1000) - day * 24);  //时差
            min = ((dif / (60 * 1000)) - day * 24 * 60 - hour * 60);  //分差
            day = dif / 1000;  //秒差 (the whole difference, in seconds)
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;

    }

    /**
     * original_stack =>
     */
    public static List<StackBean> getOriginStacks(String java_stack, String crashType, String backtrace, String backsStack, String cause_by, String java_backtrace) {
        // The list holds the main stack first, then one entry per thread block of backsStack,
        // then, for native crashes, a separate java stack. An exception outside the per-thread
        // parsing returns an empty list.
        List<StackBean> beans;
        try {
            beans = new ArrayList<>();
            StackBean stackBean = new StackBean();
            stackBean.setThread_name("主堆栈");
            String[] java_stacks = null;
            String[] cause_bys = null;
            String[] java_backtraces = null;
            String[] backtracess = null;
            //  java_stack
            if (!TextUtils.isEmpty(java_stack)) {
                java_stacks = java_stack.split("\n");
            }
            //  cause_by
            if (!TextUtils.isEmpty(cause_by)) {
                cause_bys = cause_by.split("\n");
            }
            //  java_backtrace
            if (!TextUtils.isEmpty(java_backtrace)) {
                java_backtraces = java_backtrace.split("\n");
            }
            //  backtrace
            if (!TextUtils.isEmpty(backtrace)) {
                backtracess = backtrace.split("\n");
            }
            // backtrace and java_backtrace lines are joined onto the main stack by
            // CommonUtil.splicing only when java_stack is non-empty; with no java_stack they are
            // not used.
            if (java_stacks != null && backtracess != null) {
                java_stacks = CommonUtil.splicing(java_stacks, backtracess);
            }
            if (java_stacks != null && java_backtraces != null) {
                java_stacks = CommonUtil.splicing(java_stacks, java_backtraces);
            }
            if (java_stacks != null) {
                stackBean.setStacks(java_stacks);
            }
            // The main entry is always added, with no stacks set when java_stack is empty.
            beans.add(stackBean);
            if (!TextUtils.isEmpty(backsStack)) {
                // Removing the first separator stops a leading separator from producing an empty
                // first block.
                backsStack = backsStack.replaceFirst(
                        "--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---", "");
                String[] split = backsStack.split("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---");
                for (int i = 0; i < split.length; i++) {
                    String str = split[i];
                    StackBean threadBean = new StackBean();
                    try {
                        // The header runs to the first "<<<". For example, "pid: 12, tid: 34,
                        // name: worker <<<" gives pid "12", tid "34" and name "worker <<<". A
                        // block with no "<<<" is cut to two characters, fails, and goes to the
                        // catch.
                        String s = str.substring(0, str.indexOf("<<<") + 3);
                        String pid = s.substring(s.indexOf("pid: ") + 5, s.indexOf(", tid: "));
                        String name = s.substring(s.indexOf("name: ") + 6, s.length());
                        String tid = s.substring(s.indexOf("tid: ") + 5, s.indexOf(", name:"));
                        threadBean.setThread_pid(pid);
                        threadBean.setThread_name(name);
                        threadBean.setThread_no(tid);
                        // Only the first newline is removed, so a block that starts with one keeps
                        // its header line as the first stack line.
                        String[] sp = str.replaceFirst("\n", "").split("\n");
                        threadBean.setStacks(sp);
                    } catch (Exception e) {
                        // A block whose header cannot be parsed still keeps its lines, under
                        // placeholder thread fields.
                        threadBean.setThread_pid("未知");
                        threadBean.setThread_name("未知");
                        threadBean.setThread_no("-");
                        String[] sp = str.replaceFirst("\n", "").split("\n");
                        threadBean.setStacks(sp);
                    }
                    beans.add(threadBean);
                }
            }
            if ("native".equals(crashType)) {
                if (!TextUtils.isEmpty(java_stack)) {
                    // java_stack is split again because java_stacks may already hold the joined
                    // native lines.
                    java_stacks = java_stack.split("\n");
                    StackBean stackBean1 = new StackBean();
                    stackBean1.setThread_name("java堆栈");
                    if (java_stacks != null) {
                        stackBean1.setStacks(java_stacks);
                    }
                    beans.add(stackBean1);
                }
            }
        } catch (Exception e) {
            beans = new ArrayList<>();
        }
        return beans;
    }

    /**
     * console_info =>
     */
    public static List<LocatBean> getConsoleInfo(String logs) {
        // Null or empty logs give an empty list.
        List<LocatBean> beans;
        if (TextUtils.isEmpty(logs)) {
            beans = new ArrayList<>();
        } else {
            List<String> arrs = new ArrayList<>();
            String[] split = logs.split("\n");
            for (int j = 0; j < split.length; j++) {
                // Separator lines and "logcat:" header lines are dropped before numbering, so
                // setShops counts only log lines, starting from 1.
                if (split[j].startsWith("---------") || split[j].startsWith("logcat:"))
                    continue;
                arrs.add(split[j]);
            }
            beans = new ArrayList<>();
            for (int i = 0; i < arrs.size(); i++) {
                // Each pair of spaces becomes one, in a single pass, so three spaces still leave
                // two and produce an empty field.
                String str = arrs.get(i).replace("  ", " ");
                String[] split1 = str.split(" ");
                LocatBean lineBean = new LocatBean();
                lineBean.setShops(i + 1);
                // Fields 0 to 4 must exist, or ArrayIndexOutOfBoundsException leaves this method.
                // For example, "t1 t2 123 456 E tag: msg" gives time "t1 t2", thread "123:456",
                // the level from "E" and details "tag: msg".
                lineBean.setLevel(CommonUtil.changeLocatLevel(split1[4]));
                lineBean.setThread_info(split1[2] + ":" + split1[3]);
                lineBean.setTime(split1[0] + " " + split1[1]);
                // Details are the line with the rebuilt five-field prefix removed; replace removes
                // that prefix wherever it occurs.
                String details = str.replace(split1[0] + " " + split1[1] + " " + split1[2] + " " + split1[3] + " " + split1[4] + " ", "");
                lineBean.setDetails(details);
                beans.add(lineBean);
            }
        }
        return beans;
    }
}
