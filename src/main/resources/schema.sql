-- The admission app's SQL Server database (schooldb); columns stand in the order that the activities read them.

CREATE TABLE tlb_admission_registration (
    id INT IDENTITY(1,1) PRIMARY KEY,
    sname NVARCHAR(100),
    name NVARCHAR(100),
    fname NVARCHAR(100),
    email_id NVARCHAR(100),
    contact_no NVARCHAR(20),
    division NVARCHAR(50),
    username NVARCHAR(100),
    password NVARCHAR(100),
    t_date NVARCHAR(20)
);

CREATE TABLE tlb_parents_master (
    id INT IDENTITY(1,1) PRIMARY KEY,
    sname NVARCHAR(100),
    name NVARCHAR(100),
    fname NVARCHAR(100),
    gender NVARCHAR(10),
    occupation NVARCHAR(100),
    address NVARCHAR(200),
    city NVARCHAR(100),
    taluka NVARCHAR(100),
    district NVARCHAR(100),
    pincode NVARCHAR(10),
    contact NVARCHAR(20),
    email NVARCHAR(100),
    tdate NVARCHAR(20),
    submit_by NVARCHAR(300)
);

CREATE TABLE tlb_child_master (
    id INT IDENTITY(1,1) PRIMARY KEY,
    p_id INT,
    sname NVARCHAR(100),
    name NVARCHAR(100),
    fname NVARCHAR(100),
    gender NVARCHAR(10),
    age NVARCHAR(10),
    std NVARCHAR(20),
    tdate NVARCHAR(20),
    submit_by NVARCHAR(300)
);
