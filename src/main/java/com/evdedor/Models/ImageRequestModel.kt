/*
 * Declares a class with no properties, constructor parameters or methods.
 */
package com.evdedor.Models

class ImageRequestModel
