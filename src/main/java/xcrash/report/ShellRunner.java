/*
 * Runs one external command and collects its exit status and combined output. exec2 starts the
 * process, and ProcessOutput starts two StreamPumper threads that drain stdout and stderr into one
 * shared buffer. The exit code is returned only after the process ends and both pumps have
 * finished. ExecResult carries the status and text back to the caller.
 */
package xcrash.report;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShellRunner {
    private static final ShellRunner instance = new ShellRunner();

    private ShellRunner() {

    }

    public static ShellRunner getInstance() {
        return instance;
    }

    public ExecResult exec2(String cmd) {
        String msg = "";
        // -273 stays as the status whenever starting the process or waiting for it fails, and msg
        // is then "".
        int status = -273;
        Process process = null;
        try {
            // Runtime.exec(String) splits the command on whitespace without a shell, so quotes,
            // pipes and redirections are passed as plain arguments.
            process = Runtime.getRuntime().exec(cmd);
            ProcessOutput output = new ProcessOutput(process);
            status = output.waitForExitCode();
            msg = output.getOutput();
            process.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ExecResult(status, msg);
    }

    private static class StreamPumper extends Thread {

        private final InputStream input;
        private final ProcessOutput owner;

        public StreamPumper(InputStream is, ProcessOutput output) {
            this.input = is;
            owner = output;
        }

        @Override
        public void run() {
            super.run();
            BufferedInputStream in = new BufferedInputStream(input);
            // Reads in 4 KiB chunks, each decoded with the platform default charset and appended
            // as soon as it arrives.
            byte[] bytes = new byte[1024 * 4];
            int length;
            try {
                while ((length = in.read(bytes)) != -1) {
                    owner.appendOutput(new String(bytes, 0, length));
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static class ProcessOutput {

        /**
         * Shared by both pump threads, and reached only through the synchronized getOutput and
         * appendOutput.
         */
        private final StringBuilder output = new StringBuilder();
        private final Process process;
        private final StreamPumper out, err;

        public ProcessOutput(Process process) {
            this.process = process;
            // Both streams are drained at the same time, so a full pipe on either one cannot block
            // the process before it exits.
            out = new StreamPumper(process.getInputStream(), this);
            out.start();
            err = new StreamPumper(process.getErrorStream(), this);
            err.start();
        }

        public synchronized String getOutput() {
            return output.toString();
        }

        /**
         * Chunks from stdout and stderr are appended in arrival order, so their text may
         * interleave.
         */
        public synchronized void appendOutput(String str) {
            output.append(str);
        }

        public int waitForExitCode() {
            try {
                int status = process.waitFor();
                // The output is whole only once both pumps have read to the end.
                out.join();
                err.join();
                return status;
            } catch (InterruptedException e) {
                // The checked InterruptedException is rethrown unchecked; exec2's catch takes it
                // and returns status -273.
                throw sneakyThrow(e);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            // The cast to the erased type T lets a checked exception leave without a throws clause
            // for it.
            throw (T) t;
        }

    }

    public static class ExecResult {
        /**
         * Readable only through toString, since there is no getter for it.
         */
        private int status;
        private String msg;

        public ExecResult(int status, String msg) {
            this.status = status;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "status=" + status +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
