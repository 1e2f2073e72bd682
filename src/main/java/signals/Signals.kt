package signals

interface SignalSource

interface SignalListener
