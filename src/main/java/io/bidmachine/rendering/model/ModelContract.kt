package io.bidmachine.rendering.model

// An empty marker interface.
public interface ModelContract
