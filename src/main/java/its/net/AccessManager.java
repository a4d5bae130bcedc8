/*
 * Decides whether a remote InetAddress may connect, using Apache-style Allow, Deny and Order
 * directives. Directives come from Properties, or from address patterns through build, and are
 * stored in two AccessSets. allows(InetAddress) hands the decision to an AccessCoordinator, which
 * calls back into allows(Object) and denies(Object) to test each set and combines the two results
 * by the current order. Each AccessSet first matches a host by its numeric address prefix, and
 * only then, if any names were added, by host name suffix.
 */
package its.net;

import its.util.AccessCoordinator;
import its.util.ErrorLogger;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class AccessManager implements AccessCoordinator.Controller {
    /**
     * Deny-then-allow with both sets empty: denies is false for every host, so every host is
     * allowed.
     */
    public static final AccessManager ALLOW_ALL = new AccessManager(AccessCoordinator.DENY_ALLOW);
    /**
     * Allow-then-deny with both sets empty: allows is false for every host, so every host is
     * refused.
     */
    public static final AccessManager DENY_ALL  = new AccessManager(AccessCoordinator.ALLOW_DENY);

    /**
     * Passes this manager as the Controller, so the coordinator's checks come back to
     * allows(Object) and denies(Object) below.
     */
    private final AccessCoordinator coordinator = new AccessCoordinator(this);
    private final AccessSet allowSet = new AccessSet();
    private final AccessSet denySet = new AccessSet();

    /**
     * Make an AccessManager that allows all incoming connections.
     */
    public AccessManager() {
        this(AccessCoordinator.DENY_ALLOW);
    }

    /**
     * Make an AccessControler with the specified evalutation order.
     */
    public AccessManager(int order) {
        setOrder(order);
    }

    /**
     * Make an AccessControler from Allow, Deny and Order properties.
     */
    public AccessManager(Properties p) {
        // Starts at DENY_ALLOW; populate may then change the order, either from an Order key or
        // from which kinds of directives it finds.
        this();
        populate(p);
    }

    /**
     * Make an AccessControler with the specified evalutation order and
     * populate it from properties.
     */
    public AccessManager(int order, Properties p) {
        this(order);
        populate(p);
    }

    /**
     * Set the order used to evaluate allow and deny sets.
     * <ul>
     * <li>AccessCoordinator.DENY_ALLOW: only allow if host not explicitly denied</ul>
     * <li>AccessCoordinator.ALLOW_DENY: only allow if host explicitly allowed</ul>
     * </ul>
     */
    public void setOrder(int i) {
        coordinator.setOrder(i);
    }

    /**
     * Find out if the host is allowed to connect.  This method examines the
     * host name and IP address of the specified host.
     */
    public boolean allows(InetAddress host) {
        return coordinator.allows(host);
    }

    /**
     * Callback to find out if a host can connect.
     * @param target a java.net.InetAddress object
     */
    public boolean allows(Object target) {
        // Tests only the allow set; AccessCoordinator.allows combines this with denies according
        // to the order.
        return allowSet.matches((InetAddress)target);
    }

    /**
     * Callback to find out if a host can connect.
     * @param target a java.net.InetAddress object
     */
    public boolean denies(Object target) {
        return denySet.matches((InetAddress)target);
    }    

    /**
     * Does nothing.
     */
    public void consume(InetAddress ia) {
    }

    /**
     * Does nothing.
     */
    public void release(InetAddress ia) {
    }

    /**
     * Reads every property: keys beginning with Allow or allow go to the allow set, keys beginning
     * with Deny or deny go to the deny set, and a key equal to Order in any case sets the order.
     * Keys are matched by prefix, so Allow1 and Allow2 can both be given; other keys are ignored.
     */
    public void populate(Properties p) {
        int allowCount = 0;
        int denyCount = 0;
        Enumeration e = p.keys();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String value = p.getProperty(name);
            if (name.startsWith("Allow") || name.startsWith("allow")) {
                addDirective(value, allowSet);
                allowCount++;
            } else if (name.startsWith("Deny") || name.startsWith("deny")) {
                addDirective(value, denySet);
                denyCount++;
            } else if (name.equalsIgnoreCase("Order")) {
                final String allowDenyStr = "Allow,Deny";
                final String denyAllowStr = "Deny,Allow";
                if (value.equalsIgnoreCase(allowDenyStr))
                    setOrder(AccessCoordinator.ALLOW_DENY);
                else if (value.equalsIgnoreCase(denyAllowStr))
                    setOrder(AccessCoordinator.DENY_ALLOW);
                else {
                    // An Order value other than the two spellings (case ignored) stops population
                    // here; directives already read stay in the sets.
                    throw new IllegalArgumentException("bad order: "+
                        "'" + value + "'" + ", expecting " + 
                        allowDenyStr + " or " + denyAllowStr);
                }
            }
        }
        // Set default based on other arguments
        if (allowCount == 0 && denyCount > 0) {
            // These checks run after the loop, so when only deny directives were given the order
            // becomes DENY_ALLOW even if an Order key said otherwise; with neither kind given the
            // order is left unchanged.
            ErrorLogger.status("Setting Default Access: Allow");
            setOrder(AccessCoordinator.DENY_ALLOW);
        } 
        if (allowCount > 0 && denyCount == 0) {
            ErrorLogger.status("Setting Default Access: Deny");
            setOrder(AccessCoordinator.ALLOW_DENY);
        } 
    }
    
    /**
     * Turns address patterns into Allow0, Allow1 and so on, cutting each at its first '*':
     * "10.1.*" becomes the prefix "10.1.", and a bare "*" becomes ALL. Only Allow keys are made,
     * so a non-empty array yields ALLOW_DENY order, while an empty array adds nothing and keeps
     * DENY_ALLOW.
     */
    public static AccessManager build(String[] addresses) {
        Properties p = new Properties();
        for (int i = 0; i < addresses.length; i++) {
            String address = addresses[i];
            int indx = address.indexOf('*');
            if (indx > -1)
                address = address.substring(0, indx);
            p.put("Allow"+i,address.length() > 0 ? address : "ALL");
        }
        return new AccessManager(p);
    }

    /**
     * Uses only the first whitespace-separated token of the value; a blank value makes nextToken
     * throw NoSuchElementException.
     */
    private void addDirective(String s, AccessSet as) {
        s = s.trim();
        StringTokenizer st = new StringTokenizer(s);
        String host = st.nextToken();

        if (host.equalsIgnoreCase("ALL")) 
            as.setAll();
        else {
            if (isHostName(host)) { 
                as.addName(host);
                // localhost also gets the loopback address, so it can match in the address loop,
                // which runs before any name lookup.
                if ("localhost".equalsIgnoreCase(host))
                    as.addAddress("127.0.0.1");
            }
            else
                as.addAddress(host);
        }

    }

    public static boolean isHostName(String host) {
        return Character.isLetter(host.charAt(host.length()-1));
    }

    /**
     * Holds one kind of directive; matches is true if setAll was called, if any address pattern
     * matches, or if any name matches.
     */
    public static class AccessSet {
        private final Vector addresses = new Vector();
        private final Vector names = new Vector();
        private boolean all;

        public void addAddress(String s) {
            addresses.addElement(new Address(s));
        }

        public void addName(String s) {
            names.addElement(new Name(s));
        }

        public void setAll() {
            all = true;
        }

        public boolean matches(InetAddress ia) {
            if (all) return true;

            String addr = ia.getHostAddress();

            // Address patterns are tried against the numeric text form first, which needs no
            // lookup.
            for (int i = 0; i < addresses.size(); i++) {
                Address a = (Address)addresses.elementAt(i);
                if (a.matches(addr)) {
                        return true;
                }
            }

            // getHostName may do a reverse DNS lookup, so it is called only when at least one name
            // exists.
            if (names.size() > 0) {
                String name = ia.getHostName();
                for (int i = 0; i < names.size(); i++) {
                    Name n = (Name)names.elementAt(i);
                    if (n.matches(name)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
    }

    public static class Name implements Host {
        private final String name;

        public Name(String s) {
            name = s;
        }

        /**
         * Compares case-sensitively; a name matches the whole host name or any suffix that follows
         * a dot.
         */
        public boolean matches(String hostName) {
            if (name.equals(hostName)) return true;

            int indexOf;
            // "site.example" matches "demo.its.site.example"; if the name
            // starts with a ".", it would have to match the entire name
            while ((indexOf = hostName.indexOf('.')) > -1) {
                hostName = hostName.substring(indexOf + 1);
                // Once the remainder is shorter than the pattern, no later suffix can equal it, so
                // the loop stops early.
                if (hostName.length() < name.length()) return false;
                if (name.equals(hostName)) return true;
            }
            return false;
        }

        public String toString() {
            return name;
        }
    }

    public static class Address implements Host {
        private final String address;

        public Address(String s) {
            address = s;
        }

        public boolean matches(String hostAddress) {
            if (!hostAddress.startsWith(address)) return false;
            int len = address.length();
            if (len == 0 || hostAddress.length() == len) return true;
            char last = address.charAt(len - 1);
            if (last == '.' || last == ':') return true;
            char next = hostAddress.charAt(len);
            return next == '.' || next == ':';
        }

        public String toString() {
            return address;
        }
    }

    /**
     * Shared test for Name and Address, given either a host name or a numeric address string.
     */
    public interface Host {
        public boolean matches(String ia);
    }
}
