package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void launcherShowsVersionAndOpensMainWithResults() throws Exception {
		MainActivity main = launch();
		assertEquals("JSB Exact", text(main, R.id.editPName));
		String zero = text(main, R.id.textZero);
		assertTrue(zero, zero.startsWith("Zero"));
		// the trajectory arrays are filled: velocity at the target is below the muzzle velocity
		assertTrue(Global.velocity[0][Global.TR] < Global.MV[0] && Global.velocity[0][Global.TR] > 300);
	}
}
