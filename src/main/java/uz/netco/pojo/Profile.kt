/*
 * Plain holder of account fields such as balance, current_tariff and end_date, all nullable
 * strings.
 */
package uz.netco.pojo

class Profile(
        var name: String?,
        var balance: String?,
        var current_tariff: String?,
        var end_date: String?,
        var lic_num: String?
)
