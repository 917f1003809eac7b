package platform.sdk.api;

/**
 * Stand-in for the platform portal, which cannot be had here. getInfo gives the portal address
 * from the system property "platform.portal", by default a server on this machine.
 */
public class Platform {
   public static String getInfo() {
      String url = System.getProperty("platform.portal");
      return url != null ? url : "http://localhost:8080/";
   }
}
