-- Sample rows of the PLM database's AGILEUSER table, to go with stubs/sample/test-programs-plm-data.txt.
INSERT INTO AGILEUSER (ID, LOGINID, EMAIL, DELETE_FLAG, AUTH_SRC) VALUES
  (704, 'admin', 'admin@plm.example', 0, 'AGILE_DB'), (705, 'engineer1', 'engineer1@plm.example', 0, 'AGILE_DB'),
  (706, 'engineer2', 'engineer2@plm.example', 0, 'AGILE_DB'), (707, 'qa1', 'qa1@plm.example', 0, 'AGILE_DB'),
  (708, 'qa2', 'qa2@plm.example', 0, 'AGILE_DB'), (709, 'buyer1', 'buyer1@plm.example', 0, 'AGILE_DB'),
  (710, 'gp_pguser', 'gp_pguser@plm.example', 0, 'AGILE_DB'), (711, 'retired1', 'retired1@plm.example', 1, 'AGILE_DB'),
  (712, 'ldapuser', 'ldapuser@plm.example', 0, 'LDAP');
