/*
 * Runs real shell commands through ShellRunner's singleton and checks the captured output and the
 * status, including -273 for a command that cannot run.
 */
package xcrash.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShellRunnerTest {
    @Test
    public void runsACommandAndReportsOneThatCannotRun() {
        ShellRunner.ExecResult ok = ShellRunner.getInstance().exec2("echo shell-runner-ok");
        assertEquals("shell-runner-ok", ok.getMsg().trim());
        assertTrue(ok.toString().contains("status=0"));

        ShellRunner.ExecResult missing = ShellRunner.getInstance().exec2("/no/such/command");
        assertTrue(missing.toString().contains("status=-273"));
    }
}
