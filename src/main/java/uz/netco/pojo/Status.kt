/*
 * Holds a required status string with an optional message.
 */
package uz.netco.pojo

class Status
(var status: String, var msg: String?)
