package its.util;

/**
 * Apache uses three values for its: Allow, Deny, and Order.  Here's the 
 * skinny:
 *
 * <ul>
 * <li> Allow defines the hosts that can access a given directory
 * <li> Deny defines the hosts that cannot access a given directory
 * <li> Order defines what the Web server does if a host matches both an "allow" 
 *      and a "deny" directive (i.e. which directive wins). It also defines the 
 *      default access control when neither "allow" nor "deny" apply.
 * </ul>
 * <p>Allow and deny values are evaluated in specific orders, as determined by 
 * the setting of the "order" directive. This pluggable solution is a 
 * class-based controller that implements the "order" semantics of Apache.
 */

public class AccessCoordinator {
    private final Controller controller;
    private int order;

    /**
     * Order - Deny, then Allow 
     */
    public static final int DENY_ALLOW = 0;
    /**
     * Order - Allow, then Deny 
     */
    public static final int ALLOW_DENY = 1;
    // if you change these values, be sure to change the documentation in
    // setOrder, too!

    /** Make an AccessControler with default evaluation order */
    public AccessCoordinator(Controller c) {
        controller = c;
        // By default, hosts matched by no directive are admitted.
        order = DENY_ALLOW; 
    }

    /**
     * Set the order used to evaluate allow and deny sets.
     * <ul>
     * <li>AccessCoordinator.DENY_ALLOW: only allow if host not explicitly denied</ul>
     * <li>AccessCoordinator.ALLOW_DENY: only allow if host explicitly allowed</ul>
     * </ul>
     */
    public void setOrder(int o) {
        if (o != DENY_ALLOW && o != ALLOW_DENY)
                throw new IllegalArgumentException("bad order directive: " + o);
        order = o;
    }

    /**
     * DENY_ALLOW admits a host unless it is denied and not also allowed, so an allow match wins.
     * ALLOW_DENY requires an allow match and no deny match, so a deny match wins.
     */
    public boolean allows(Object o) {
        switch (order) {
            case DENY_ALLOW:
                return !controller.denies(o) || controller.allows(o);
            case ALLOW_DENY:
                return controller.allows(o) && !controller.denies(o);
        }
        // Reached only if order holds a value that setOrder rejects, and neither the constructor
        // nor setOrder ever stores one.
        throw new IllegalStateException("bad ordering mode");
    }

    public interface Controller {
        public boolean allows(Object o);
        public boolean denies(Object o);
    }
}
