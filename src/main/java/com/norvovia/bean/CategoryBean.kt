package com.norvovia.bean

/**
 * A topic category (GetCategoryList, get_topic_category). No field of it is read in the app yet.
 */
class CategoryBean
