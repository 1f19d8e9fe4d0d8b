package app.template

import com.google.gson.JsonObject

/** The index-template data of a room: a JSON object keyed by template id. */
typealias TemplateStore = JsonObject
