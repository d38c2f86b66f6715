/*
 * Answer models a tree of selections: each chosen Option maps to the sub-answer for its nested
 * choices. Edits never mutate the tree; they return copies, with changeParentOf locating the
 * sub-answer belonging to an option's parentId and rebuilding each level on the way back up.
 * toPayloadOptions and getAllImageOptions walk the tree alongside the AnswerSet, whose type
 * decides how each level is read.
 */
package com.brimenex.inventorymanagement.template.model

import java.io.File

data class Answer(val selectedOptions: Map<Option, Answer>) {
    companion object {
        fun unanswered() = Answer(mapOf())

        fun singleChoice(option: Option) = Answer(mapOf(option to unanswered()))
    }

    fun isAnswered(): Boolean {
        // An empty map counts as unanswered, and options with nested options also need an answered
        // sub-answer, so {A with nested options -> unanswered} is false.
        return selectedOptions.isNotEmpty() &&
                selectedOptions.all { (option, answer) ->
                    !option.hasNestedOptions || answer.isAnswered()
                }
    }

    fun containsOption(id: String): Boolean {
        return selectedOptions.keys.any { it.id == id }
    }

    fun getStringValue(): String? {
        return (getFirstOption()?.value as? Value.StringValue)?.value
    }

    fun getFirstOption(): Option? {
        return selectedOptions.keys.firstOrNull()
    }

    /**
     * Adding an option already present resets its sub-answer to unanswered.
     */
    operator fun plus(option: Option): Answer {
        return copy(
            selectedOptions = this.selectedOptions + (option to unanswered()),
        )
    }

    operator fun minus(option: Option): Answer {
        return copy(selectedOptions = this.selectedOptions - option)
    }

    fun addOptionToParent(option: Option): Answer {
        return changeParentOf(option) { it + option }
    }

    fun removeOptionFromParent(option: Option): Answer {
        return changeParentOf(option) { it - option }
    }

    /**
     * Replaces the parent's whole sub-answer with this one option, dropping any siblings.
     */
    fun setOptionToParent(option: Option): Answer {
        return changeParentOf(option) { singleChoice(option) }
    }

    // Applies changeFn to the sub-answer of the option's parent, searching nested answers recursively.
    private fun changeParentOf(
        option: Option,
        changeFn: (Answer) -> Answer,
    ): Answer {
        // Options without a parent are changed directly on this level.
        if (option.parentId == null) {
            return changeFn(this)
        }

        selectedOptions.forEach { parentMapEntry ->
            val parentOption = parentMapEntry.key
            val parentAnswer = parentMapEntry.value

            if (parentOption.id == option.parentId) {
                // Only the first entry whose id matches parentId is changed; the search stops
                // there.
                return parentOption.updateSubAnswerFor(changeFn(parentAnswer))
            }

            val changedAnswer = parentAnswer.changeParentOf(option, changeFn)
            // A change is detected by equality, so if changeFn yields an equal answer the search
            // continues, and with no match this answer comes back unchanged.
            if (parentAnswer != changedAnswer) {
                return parentOption.updateSubAnswerFor(changedAnswer)
            }
        }

        return this
    }

    private fun Option.updateSubAnswerFor(newSubAnswer: Answer): Answer =
        this@Answer.let { answer ->
            answer.selectedOptions.toMutableMap().apply {
                this[this@updateSubAnswerFor] = newSubAnswer
            }.let {
                answer.copy(selectedOptions = it)
            }
        }

    fun toPayloadOptions(answerSet: AnswerSet): List<TemplatePayload.Option> {
        return selectedOptions.map { (option, answer) ->
            val value =
                when (answerSet.type) {
                    "multi-photo" -> option.stringValue?.let { File(it).name }?.let { Value.StringValue(it) }
                    "checkbox" -> Value.BooleanValue(true)
                    else -> option.value
                }

            TemplatePayload.Option(
                id = option.id,
                type = answerSet.type,
                value = value,
                message = option.message,
                nestedOptions = option.nestedAnswerSet?.let { nestedAnswerSet ->
                    answer.toPayloadOptions(nestedAnswerSet)
                },
            )
        }
    }

    fun getAllImageOptions(answerSet: AnswerSet): List<Option> {
        // In multi-photo sets every selected option is an image; elsewhere only nested sets are
        // searched.
        return when (answerSet.type) {
            "multi-photo" -> selectedOptions.keys.toList()
            else ->
                selectedOptions.flatMap { (option, answer) ->
                    option.nestedAnswerSet?.let { nestedAnswerSet ->
                        answer.getAllImageOptions(nestedAnswerSet)
                    } ?: listOf()
                }
        }
    }
}
