// Stand-in for the device's dex class listing (dalvik.system.DexFile) under Robolectric: Sugar ORM lists
// the app's classes with new DexFile(path).entries(); here they come from java.class.path instead.
package stubs.robolectric;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class ShadowDexFile {

	static final String PACKAGE = "com/galdador/score/";

	/**
	 * The path is ignored here. The real DexFile opens that file and lists only the classes inside
	 * it.
	 */
	@Implementation
	protected void __constructor__(String path) {
	}

	/**
	 * The dotted names of the classes under com.galdador.score in the directories and jars of the
	 * classpath, each once.
	 */
	@Implementation
	protected Enumeration<String> entries() throws IOException {
		Set<String> names = new TreeSet<String>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(entry);
			if(f.isDirectory()){
				addDir(new File(f, PACKAGE), PACKAGE, names);
			} else if(f.getName().endsWith(".jar")){
				JarFile jar = new JarFile(f);
				for (ZipEntry e : Collections.list(jar.entries())) {
					if(e.getName().startsWith(PACKAGE)){
						addName(e.getName(), names);
					}
				}
				jar.close();
			}
		}
		return Collections.enumeration(names);
	}

	static void addDir(File dir, String path, Set<String> names) {
		File[] files = dir.listFiles();
		if(files == null){
			return;
		}
		for (File f : files) {
			if(f.isDirectory()){
				addDir(f, path + f.getName() + "/", names);
			} else {
				addName(path + f.getName(), names);
			}
		}
	}

	static void addName(String path, Set<String> names) {
		if(path.endsWith(".class")){
			names.add(path.substring(0, path.length() - 6).replace('/', '.'));
		}
	}
}
