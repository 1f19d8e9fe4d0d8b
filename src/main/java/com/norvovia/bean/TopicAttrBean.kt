package com.norvovia.bean

/**
 * A topic attribute (get_topic_attr_by_types). No field of it is read in the app yet.
 */
class TopicAttrBean
