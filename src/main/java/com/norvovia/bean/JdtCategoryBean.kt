package com.norvovia.bean

/**
 * A shop manager project category (jdt/project/category/list). No field of it is read in the app yet.
 */
class JdtCategoryBean
