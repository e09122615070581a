package unnamed;

/**
 * A listener that a scene may be handed with Scene.setListener; nothing in this program hands one in.
 */
public interface SceneListener {
}
