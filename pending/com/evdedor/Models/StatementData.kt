package com.evdedor.Models

data class StatementData(val entryDate: Long)
