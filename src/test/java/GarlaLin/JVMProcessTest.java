package GarlaLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import support.TestEnv;

class JVMProcessTest {

	@Test
	void aChildThatFillsStandardErrorRunsToItsEnd() {
		JVMProcess jvmprocess = new JVMProcess();
		// the JVM's own log on standard error: more than a pipe holds, before standard output closes
		jvmprocess.setJvminstance(TestEnv.JAVA + " -Xlog:all=info:stderr -version");
		assertTimeoutPreemptively(Duration.ofMinutes(1), jvmprocess::run);
		assertEquals(0, jvmprocess.process.exitValue());
	}
}
