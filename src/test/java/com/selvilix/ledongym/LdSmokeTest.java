package com.selvilix.ledongym;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.rensaRio.lib.rensaRioService;
import com.selvilix.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LdSmokeTest {
	@Test
	public void startAll() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		rensaRioService service = Robolectric.setupService(rensaRioService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, rensaRioService.class), service.onBind(null));
		String[] names = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/ld-smoke.txt"))).trim().split(",");
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			if (n.isEmpty()) continue;
			try {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.selvilix." + n);
				Intent i = new Intent(app, c);
				Robolectric.buildActivity(c, i).setup().get();
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				sb.append("OK   ").append(n).append('\n');
			} catch (Throwable t) {
				Throwable r = t; while (r.getCause() != null) r = r.getCause();
				sb.append("FAIL ").append(n).append(": ").append(r).append(" @ ");
				for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.selvilix")) { sb.append(e); break; }
				sb.append('\n');
			}
		}
		System.out.println("SMOKE\n" + sb);
	}
}
