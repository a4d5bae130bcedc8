package its.backbone.domain;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Loads the extractor jar of an extractor frame and makes an instance of the
 * DataFactory class it holds. The jar names that class in the main attribute
 * DataFactory-Class of its manifest, e.g.
 * <pre>DataFactory-Class: its.backbone.domain.tms.TmsDataFactory</pre>
 * The jar's classes are loaded from its bytes; a class the receiver has
 * itself (DataFactory, for one) is taken from the receiver.
 */
public class ReadJar extends ClassLoader {

    public static final String FACTORY_ATTRIBUTE = "DataFactory-Class";

    private Hashtable classes = new Hashtable();
    private String factoryClassName = null;

    public ReadJar() {
        super(ReadJar.class.getClassLoader());
    }

    /**
     * Read the classes and the manifest of an extractor jar
     *
     * @param jar the bytes of the jar file
     * @throws IOException if the bytes cannot be read as a jar
     */
    public void readByteArray(byte[] jar) throws IOException {
        JarInputStream jis = new JarInputStream(new ByteArrayInputStream(jar));
        Manifest manifest = jis.getManifest();
        if (manifest != null) {
            factoryClassName = manifest.getMainAttributes().getValue(FACTORY_ATTRIBUTE);
        }
        JarEntry entry;
        while ((entry = jis.getNextJarEntry()) != null) {
            String name = entry.getName();
            if (name.endsWith(".class")) {
                name = name.substring(0, name.length() - 6).replace('/', '.');
                classes.put(name, jis.readAllBytes());
            }
        }
        jis.close();
    }

    /**
     * Make an instance of the DataFactory class that the jar names
     *
     * @return the new DataFactory
     * @throws ReflectiveOperationException if the jar names no class, or it cannot be loaded or made
     */
    public Object instantiateDataFactory() throws ReflectiveOperationException {
        if (factoryClassName == null) {
            throw new ClassNotFoundException("extractor jar has no " + FACTORY_ATTRIBUTE + " in its manifest");
        }
        return loadClass(factoryClassName).getDeclaredConstructor().newInstance();
    }

    /**
     * Define a class from the jar's bytes
     */
    protected Class findClass(String name) throws ClassNotFoundException {
        byte[] b = (byte[]) classes.get(name);
        if (b == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, b, 0, b.length);
    }
}
