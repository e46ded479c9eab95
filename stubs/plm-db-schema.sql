-- Stand-in for the PLM database (run on H2 in Oracle mode, see oracle/jdbc/OracleDriver): the AGILEUSER
-- columns that test/OracleDbOperationExample and both BatchUpdateUserProfile mains read.
CREATE TABLE AGILEUSER (
  ID NUMBER PRIMARY KEY, LOGINID VARCHAR2(100) NOT NULL, EMAIL VARCHAR2(200),
  DELETE_FLAG NUMBER DEFAULT 0 NOT NULL, AUTH_SRC VARCHAR2(30));
