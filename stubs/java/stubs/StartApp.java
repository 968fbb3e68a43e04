package stubs;

// The start: runs the app as Android does, under Robolectric (MyApplication, then the launcher
// Boot), against one speaker stand-in on 127.0.0.1, through the first run's room name screen
// until Home shows. Host does the system's part
// and saves each screen under target/screens. Run it with: mvn test -Dtest=StartApp

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zendanor.Cocoon.Boot;
import com.zendanor.Cocoon.Home;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.setProperty("stubs.speakers", "127.0.0.1");
        Speaker speaker = Speaker.start("127.0.0.1");
        try {
            Host host = new Host();
            host.screens = new File("target/screens");
            host.launch(Boot.class);
            // On the first run the room name screen comes over Home: the user keeps the name.
            host.runUntil(() -> host.current() instanceof Home || host.current() instanceof Setting, 60000);
            if (host.current() instanceof Setting) {
                host.run(1500);
                host.current().findViewById(R.id.titlebar_next_text_btn).performClick();
            }
            host.runUntil(Home.class, 30000);
            // Home as it settles once the speaker's status has come in.
            host.run(3000);
            host.save();
            Activity reached = host.current();
            System.out.println("reached: " + reached.getClass().getSimpleName());
            assertTrue(reached instanceof Home);
        } finally {
            speaker.stop();
        }
    }
}
