package app.functional

/**
 * The content of a BoxWithConstraints in its compiled form: invoked with the box's scope, the
 * Composer and the changed flags, like a composable `BoxWithConstraintsScope.() -> Unit` lambda.
 */
interface BoxWithConstraintsContent : Function3<Any?, Any?, Any?, Any?>
