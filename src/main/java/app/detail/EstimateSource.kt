package app.detail

/** Which query EstimateDetailLoader ran: all estimates of a type, one contact's, or a single one. */
enum class EstimateSource { All, People, Single }
