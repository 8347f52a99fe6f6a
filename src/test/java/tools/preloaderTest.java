/*
 * Runs the preloader entry point with user.home pointed at a temporary folder and java.class.path
 * at a chosen jar path, then reports which frame class ends up showing. After each test, every
 * frame is disposed and both properties are restored. The cases are the default window, installing
 * a pending .tmp upgrade with a .bak backup, the tab UI chosen through a properties file, and
 * refusal without the guarded jar.
 */
package tools;

import static org.junit.Assert.*;

import com.dvdattache.MainFrame;
import com.dvdattache.TabFrame;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class preloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * These are captured when the test instance is created, so restore can put back the real
     * values.
     */
    private String classpath = System.getProperty("java.class.path");
    private String home = System.getProperty("user.home");

    @After
    public void restore() {
	Frame[] frames = Frame.getFrames();
	for (int i = 0; i < frames.length; i++) {
	    frames[i].dispose();
	}
	System.setProperty("java.class.path",classpath);
	System.setProperty("user.home",home);
    }

    private Class start(String path) {
	System.setProperty("user.home",tmp.getRoot().getPath());
	System.setProperty("java.class.path",path);
	preloader.main(new String[0]);
	Class shown = null;
	Frame[] frames = Frame.getFrames();
	for (int i = 0; i < frames.length; i++) {
	    if (frames[i].isShowing()) {
		// At most one frame may be showing, so a second showing frame fails the test.
		assertNull(shown);
		shown = frames[i].getClass();
	    }
	}
	return shown;
    }

    private File file(String name, String text) throws Exception {
	File f = new File(tmp.getRoot(),name);
	Files.write(f.toPath(),text.getBytes());
	return f;
    }

    @Test
    public void startOpensMainFrame() {
	assertEquals(MainFrame.class,start(tmp.getRoot() + "/DVDAttache_guarded.jar"));
    }

    @Test
    public void startInstallsUpgrade() throws Exception {
	File jar = file("DVDAttache_guarded.jar","old");
	File tmpjar = file("DVDAttache_guarded.jar.tmp","new");
	assertEquals(MainFrame.class,start(jar.getPath()));
	assertEquals("new",new String(Files.readAllBytes(jar.toPath())));
	assertEquals("old",new String(Files.readAllBytes(new File(jar + ".bak").toPath())));
	assertFalse(tmpjar.exists());
	// A directory with the pending-upgrade name must leave the installed jar untouched on a second
	// start.
	tmpjar.mkdir();
	preloader.main(new String[0]);
	assertEquals("new",new String(Files.readAllBytes(jar.toPath())));
    }

    @Test
    public void startOpensTabFrameWhenSettingsSayTabui() throws Exception {
	tmp.newFolder(".dvdattache");
	file(".dvdattache/dvdattache.properties","tabui=true");
	assertEquals(TabFrame.class,start(tmp.getRoot() + "/DVDAttache_guarded.jar"));
    }

    @Test
    public void startRefusesWithoutJar() {
	// Without the guarded jar on the class path, no frame is shown.
	assertNull(start(tmp.getRoot() + "/other.jar"));
	// The name matches case-insensitively, and the entry's parent directory is returned.
	System.setProperty("java.class.path","a.jar" + File.pathSeparator + "/x/dvdattache_GUARDED.JAR");
	assertEquals("/x",preloader.findJarDirectory("DVDAttache_guarded.jar"));
	System.setProperty("java.class.path","DVDAttache_guarded.jar");
	// A bare file name with no directory yields the current directory.
	assertEquals(".",preloader.findJarDirectory("DVDAttache_guarded.jar"));
	System.setProperty("java.class.path","a.jar");
	assertNull(preloader.findJarDirectory("DVDAttache_guarded.jar"));
    }

}
