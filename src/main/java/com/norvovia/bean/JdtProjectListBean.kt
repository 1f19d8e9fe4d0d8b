package com.norvovia.bean

/**
 * A page of shop manager projects (jdt/project/pageList). No field of it is read in the app yet.
 */
class JdtProjectListBean
