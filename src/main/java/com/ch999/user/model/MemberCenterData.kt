/*
 * Holds the member level's name and a nested type for an advertising image with its link.
 */
package com.ch999.user.model

class MemberCenterData {
    var levelName: String? = null

    class AdvImageBean {
        var imagePath: String? = null
        var link: String? = null
    }
}
