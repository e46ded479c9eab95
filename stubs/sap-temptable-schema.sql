-- Stand-in for the SAP temp table database (run on H2 in MSSQLServer mode): the table that
-- adapter/TempTableAdapterControl fills, one row per affected item of a change.
CREATE TABLE SAP_TEMPTABLE (
  CHANGE_NUMBER VARCHAR(30), ITEM_NUMBER VARCHAR(240), SITES VARCHAR(240));
