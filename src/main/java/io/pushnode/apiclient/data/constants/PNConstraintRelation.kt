/*
 * Defines the comparison relations a constraint can use, each tied to the operator string it is
 * written as. The companion parses either that operator string or the constant name, both
 * case-insensitively. Input that is null, empty or unmatched becomes EQUALS, so a parse never
 * fails. The list helpers return all entries in declaration order.
 */
package io.pushnode.apiclient.data.constants

enum class PNConstraintRelation(
    val relation: String
) {
    EXISTS("exists"),
    EQUALS("=="),
    NOT_EQUALS("!="),
    HIGHER_THAN(">"),
    SMALLER_THAN("<"),
    SMALLER_THAN_OR_EQUAL("<="),
    HIGHER_THAN_OR_EQUAL(">=");

    companion object {
        /**
         * Matches on the operator string, so ">=" gives HIGHER_THAN_OR_EQUAL and "Exists" gives
         * EXISTS. Matching is exact, not by prefix, so ">" and ">=" cannot collide. An unknown
         * input such as "=" also gives EQUALS, so it looks the same as a real "==".
         */
        fun getFromRelation(relation: String?): PNConstraintRelation {
            return when {
                relation.isNullOrEmpty() -> EQUALS
                relation.equals(EQUALS.relation, true) -> EQUALS
                relation.equals(EXISTS.relation, true) -> EXISTS
                relation.equals(NOT_EQUALS.relation, true) -> NOT_EQUALS
                relation.equals(HIGHER_THAN.relation, true) -> HIGHER_THAN
                relation.equals(SMALLER_THAN.relation, true) -> SMALLER_THAN
                relation.equals(SMALLER_THAN_OR_EQUAL.relation, true) -> SMALLER_THAN_OR_EQUAL
                relation.equals(HIGHER_THAN_OR_EQUAL.relation, true) -> HIGHER_THAN_OR_EQUAL
                else -> EQUALS
            }
        }

        /**
         * Matches on the constant name, so "higher_than" gives HIGHER_THAN. Operator strings are
         * not accepted here: ">" falls through to EQUALS.
         */
        fun getFromName(relation: String?): PNConstraintRelation {
            return when {
                relation.isNullOrEmpty() -> EQUALS
                relation.equals(EQUALS.name, true) -> EQUALS
                relation.equals(EXISTS.name, true) -> EXISTS
                relation.equals(NOT_EQUALS.name, true) -> NOT_EQUALS
                relation.equals(HIGHER_THAN.name, true) -> HIGHER_THAN
                relation.equals(SMALLER_THAN.name, true) -> SMALLER_THAN
                relation.equals(SMALLER_THAN_OR_EQUAL.name, true) -> SMALLER_THAN_OR_EQUAL
                relation.equals(HIGHER_THAN_OR_EQUAL.name, true) -> HIGHER_THAN_OR_EQUAL
                else -> EQUALS
            }
        }

        fun getList(): List<PNConstraintRelation> {
            return entries.toList()
        }

        /**
         * Gives constant names, which are the form getFromName accepts, not the operator strings.
         */
        fun getNamesList(): List<String> {
            return getList().map { it.name }
        }
    }
}
