package model

/**
 * A value wrapped so that emitting it on a StateFlow always notifies collectors: two wrappers
 * are never equal, even around the same [value].
 */
class HostValue<T>(val value: T)
