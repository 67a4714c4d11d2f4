/*
 * Orders ApiTemplate items by the number left after stripping "Template" and ".png" from their
 * names.
 */
package app.template.settings

import app.model.ApiTemplate

class TemplateNameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Numeric comparison puts "Template3.png" before "Template12.png". A non-numeric remainder
        // throws NumberFormatException.
        return compareValues(
                (o1 as ApiTemplate).templateName.replace("Template", "", false)
                        .replace(".png", "", false).toInt(),
                (o2 as ApiTemplate).templateName.replace("Template", "", false)
                        .replace(".png", "", false).toInt()
        )
    }
}
