package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import org.json.JSONObject

/**
 * One segment or notification constraint; andOr is sent and read back as "operator", and the
 * relation as its symbol.
 */
data class PNNConstraint(
    val andOr: PNConstrainOperator?,
    val field: String?,
    val relation: PNConstraintRelation?,
    val value: String?
) {
    /**
     * org.json drops a key whose value is null, so a constraint with every field null serializes
     * as {}.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject()
            .put("operator", andOr?.operator)
            .put("field", field)
            .put("relation", relation?.relation)
            .put("value", value)
    }
}
