package com.norvovia.bean

/**
 * An area of the shop manager programme (jdt/getCommonAreaList). No field of it is read in the app yet.
 */
class JdtAreaBean
