package unnamed;

/**
 * A listener that a scene may be handed with d.a(l); nothing in this program hands one in.
 */
public interface l {
}
