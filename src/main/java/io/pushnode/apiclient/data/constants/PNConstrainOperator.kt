/*
 * Logical operators for combining constraints, with a lenient lookup from text.
 */
package io.pushnode.apiclient.data.constants

enum class PNConstrainOperator(
    val operator: String
) {
    AND("AND"),
    OR("OR")
    ;

    companion object {

        /**
         * Matching is exact and case-sensitive, so null, empty or any other text, such as or,
         * falls back to AND.
         */
        fun getFromName(operator: String?): PNConstrainOperator {
            return if (operator.isNullOrEmpty()) {
                AND
            } else if (operator == AND.operator) {
                AND
            } else if (operator == OR.operator) {
                OR
            } else {
                AND
            }
        }

        fun getList(): List<PNConstrainOperator> {
            return values().toList()
        }

        fun getNamesList(): List<String> {
            return getList().map { it.name }
        }

    }
}
