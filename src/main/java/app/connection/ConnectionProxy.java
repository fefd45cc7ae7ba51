/*
 * Hands its controller and overlay to the BaseConnection constructor, then answers getLabel,
 * getToken and isEnabled by calling the same method on the inherited delegate.
 */
package app.connection;

/**
 * Forwards its values to the wrapped delegate.
 */
public final class ConnectionProxy extends BaseConnection {

    public ConnectionProxy(ShowModeManager controller, com.fyber.inneractive.sdk.ignite.h_2 overlay) {
        super(controller, overlay);
    }

    @Override
    public final String getLabel() { return delegate.getLabel(); }

    @Override
    public final String getToken() { return delegate.getToken(); }

    @Override
    public final boolean isEnabled() { return delegate.isEnabled(); }
}
