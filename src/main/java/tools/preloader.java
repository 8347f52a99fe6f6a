/*
 * Starts a desktop application after first installing any pending jar upgrade. main finds the
 * install directory from the classpath and swaps in a staged ".tmp" jar using copyfile and unlink,
 * keeping a ".bak" for rollback. It then reads the user's properties file to pick one of two frame
 * classes, which it creates and shows by reflection. Errors are printed rather than thrown, so a
 * missing prefs file leaves the default frame.
 */
package tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class preloader {


    public static void main(String[] args) {
	try {
	    String instdir = findJarDirectory("DVDAttache_guarded.jar");
	    if (instdir == null) {
		System.err.println("Unable to locate DVDAttache_guarded.jar in CLASSPATH");
		return;
	    }
	    // a pending upgrade is installed by backing up the current jar and copying the new one over it
	    String tmpjar = instdir + "/DVDAttache_guarded.jar.tmp";
	    if (new File(tmpjar).exists()) {
		System.out.println("Installing upgrade");
		unlink(instdir + "/DVDAttache_guarded.jar.bak");
		String bakjar = instdir + "/DVDAttache_guarded.jar.bak";
		String jar = instdir + "/DVDAttache_guarded.jar";
		if (!copyfile(jar,bakjar)) {
		    System.err.println("Upgrade failed -- cannot rename " + jar + " to " + bakjar);
		} else {
		    unlink(jar);
		    if (!copyfile(tmpjar,jar)) {
			System.err.println("Upgrade failed -- cannot rename " + tmpjar + " to " + jar);
			// The new jar could not be copied, so the backup is copied back to leave a working
			// jar; the .tmp file stays, so the next launch tries the upgrade again.
			copyfile(bakjar,jar);
		    } else {
			unlink(tmpjar);
		    }
		}
	    }

	    String ui = "com.dvdattache.MainFrame";
	    Properties props = getUserProps();
	    String userui = props.getProperty("tabui");
	    // Only the exact string "true" selects the tab frame; any other value, or no value, keeps
	    // the default.
	    if (userui != null && userui.equals("true")) {
		ui = "com.dvdattache.TabFrame";
	    }

	    // The chosen class needs a public no-argument constructor and a public no-argument show
	    // method; any failure ends up in the catch below.
	    Class cls = Class.forName(ui);
	    Object obj = cls.newInstance();
	    Method show = cls.getMethod("show",null);
	    show.invoke(obj,null);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }


    private static boolean copyfile(String src, String dest) {
	try {
	    System.out.println("copying " + src + " to " + dest);
	    FileInputStream in = new FileInputStream(src);
	    FileOutputStream out = new FileOutputStream(dest);
	    byte[] buf = new byte[20000];
	    int bytes = 0;
	    // read returns -1 at end of file, which ends the loop.
	    while ((bytes = in.read(buf)) > 0) {
		out.write(buf,0,bytes);
	    }
	    in.close();
	    out.close();
	    return true;
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }


    private static boolean unlink(String name) {
	File f = new File(name);
	return f.delete();
    }

    private static Properties getUserProps() {
	Properties props = new Properties();
	try {
	    String osname = System.getProperty("os.name");
	    String home = System.getProperty("user.home");
	    String prefsfile = "";
	    // The Windows and other branches build the same path; only Mac differs.
	    if (osname.indexOf("Mac") != -1)
		prefsfile = home + "/Library/Preferences/dvdattache.properties";
	    else if (osname.startsWith("Windows")) {
		prefsfile = home + "/.dvdattache/dvdattache.properties";
	    } else {
		prefsfile = home + "/.dvdattache/dvdattache.properties";
	    }
	    InputStream in = new FileInputStream(prefsfile);
	    props.load(in);
	    in.close();
	} catch (Exception e) {
	    System.err.println("Error retrieving user props : " + e.toString());
	}
	return props;
    }


    /**
     * Matches the first classpath entry that ends with the name, ignoring case.
     */
    public static String findJarDirectory(String jar_name) {
	String path = System.getProperty("java.class.path");
	Enumeration en = new StringTokenizer(path,System.getProperty("path.separator"));
	jar_name = jar_name.toLowerCase();
	while (en.hasMoreElements()) {
	    String dirname = (String)en.nextElement();
	    String tmpdirname = dirname.toLowerCase();
	    if (tmpdirname.endsWith(jar_name)) {
		int len = dirname.length();
		// Removes the name plus one separator character: "lib/DVDAttache_guarded.jar" has length
		// 26, so 26-22-1=3 gives "lib"; a bare name gives ".".
		String ret = len == jar_name.length() ? "." : dirname.substring(0,len-jar_name.length()-1);
		System.out.println("dir=[" + ret + "]");
		return ret;
	    }
	}
	return null;
    }

}
