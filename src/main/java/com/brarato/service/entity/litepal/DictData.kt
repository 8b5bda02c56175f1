package com.brarato.service.entity.litepal

import org.litepal.LitePalSupport

/** A dictionary table's row: the server's id as key, and its name */
open class DictData(var key: String = "", var name: String = "") : LitePalSupport()

class FlatmateTypeData : DictData()
class DemandHouseTypeData : DictData()
class DemandPointData : DictData()
class IdCardTypeData : DictData()
class CountryData : DictData()
class JobData : DictData()
class HouseModelData : DictData()
class HouseStateData : DictData()
class BankData : DictData()
