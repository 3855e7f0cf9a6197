/*
 * Opens the packaged MIDlet JAR under target and checks its main manifest attributes and that
 * GameMidlet's class is inside.
 */
package userapp;

import static org.junit.Assert.assertNotNull;

import java.util.jar.Attributes;
import java.util.jar.JarFile;
import org.junit.Test;

/** Runs after mvn package: the MIDlet JAR's manifest holds every required attribute. */
public class ManifestIT {
    @Test
    public void jarManifestHoldsRequiredAttributes() throws Exception {
        try (JarFile jar = new JarFile("target/menu.jar")) {
            Attributes attributes = jar.getManifest().getMainAttributes();
            // The required names come as one ';'-separated string, and each name is the assertion
            // message, so a failure names the missing attribute.
            for (String name : MidletManifestInfo.requiredManifestAttributes.split(";")) {
                assertNotNull(name, attributes.getValue(name));
            }
            assertNotNull(jar.getEntry("userapp/GameMidlet.class"));
        }
    }
}
