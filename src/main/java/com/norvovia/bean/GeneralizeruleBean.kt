package com.norvovia.bean

/**
 * The promotion rule of a live room (Generalizerule). It is passed on to the follow card as a
 * whole; no field of it is read in the app.
 */
class GeneralizeruleBean
