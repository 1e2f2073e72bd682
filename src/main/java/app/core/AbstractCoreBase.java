package app.core;

import base.BaseComponent;

/** Abstract base class. */
public abstract class AbstractCoreBase extends BaseComponent {}
