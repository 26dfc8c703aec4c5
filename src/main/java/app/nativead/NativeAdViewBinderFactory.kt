package app.nativead

/** Makes view binders for native ads. */
class NativeAdViewBinderFactory
