package com.norvovia.bean

/**
 * The shop manager's business manager info (jdt/user/businessManagerInfo). No field of it is read in the app yet.
 */
class BusinessManagerInfoBean
