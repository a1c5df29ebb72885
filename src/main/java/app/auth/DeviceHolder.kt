package app.auth

interface DeviceHolder : Reloadable {

    /** get mobile config values */
    val mobileConfigValues: MobileConfigValues
}
